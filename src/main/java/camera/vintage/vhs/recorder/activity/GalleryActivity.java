/*
 * Shows a four-column grid of either images or videos from the app's folders and lets the user
 * switch between the two lists, open an item, or enter multi-select. Each list switch builds a new
 * mediaItems list and assigns that same list to adapter.items, so the activity and the adapter
 * always index the same data. A tap records selectedPosition and opens WatchAndShareActivity. For
 * a video, when the network is up and no purchase flag is set, it opens only after an interstitial
 * ad closes. A guide overlay, a rating dialog and a banner ad are driven by preferences. The
 * banner follows the activity lifecycle through onPause, onResume and onDestroy.
 */
package camera.vintage.vhs.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import camera.vintage.common.util.AppUtils;
import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorder.ads.BannerAdManager;
import camera.vintage.vhs.recorder.ads.InterstitialAdManager;
import camera.vintage.vhs.recorder.ads.InterstitialListener;
import camera.vintage.vhs.recorder.common.GalleryAdapter;
import camera.vintage.vhs.recorder.common.MediaItem;
import camera.vintage.vhs.recorder.common.PrefsHelper;
import camera.vintage.vhs.recorder.customview.TextViewBold;
import camera.vintage.vhs.recorder.dialog.RatingDialog;
import camera.vintage.vhs.recorder.task.GalleryBackgroundRunnable;
import camera.vintage.vhs.recorder.task.GalleryLayoutRunnable;
import camera.vintage.vhs.recorder.view.SpacingItemDecoration;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity implements View.OnClickListener,
        GalleryAdapter.OnItemClickListener, RatingDialog.OnRatingListener {
    public TextView tvPhoto;
    public TextView tvVideo;
    public ImageView imgvPhoto;
    public ImageView imgvVideo;
    public RecyclerView rvListMedia;
    public GalleryAdapter adapter;
    /**
     * Shared with the adapter through adapter.items. It is replaced, not cleared, whenever the tab
     * changes.
     */
    public List<MediaItem> mediaItems;
    public TextViewBold tvNoData;
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    public RelativeLayout rlGuide;
    public Animation guideAnimation;
    public ImageView imgvGuide;
    public RatingDialog ratingDialog;
    /**
     * Index into mediaItems of the last tapped item. It is read only by openWatchAndShare.
     */
    public int selectedPosition;
    public AdView adView;

    /**
     * Reads mediaItems and selectedPosition at the moment it runs, which on the interstitial path
     * is after the ad closes rather than at the tap.
     */
    public final void openWatchAndShare() {
        Intent intent = new Intent(this, WatchAndShareActivity.class);
        intent.putExtra("path", this.mediaItems.get(this.selectedPosition).path);
        intent.putExtra("type", this.mediaItems.get(this.selectedPosition).type);
        startActivity(intent);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                return;
            case R.id.imgvVideo:
              this.imgvPhoto.setImageResource(R.drawable.ic_photo);
              this.imgvVideo.setImageResource(R.drawable.ic_video_choosed);
              if (Build.VERSION.SDK_INT < 23) {
                  this.tvPhoto.setTextColor(getResources().getColor(R.color.color_text));
                  this.tvVideo.setTextColor(getResources().getColor(R.color.color_bg_title));
              } else {
                  this.tvPhoto.setTextColor(getColor(R.color.color_text));
                  this.tvVideo.setTextColor(getColor(R.color.color_bg_title));
              }
              // A fresh list, so the old one is no longer touched once the adapter is pointed at
              // the new one.
              this.mediaItems = new ArrayList();
              ArrayList<String> videos = (ArrayList<String>) AppUtils.listVideos(AppUtils.getVideoFolder(this));
              // Iterates from the last index down, so the grid shows the listing in reverse; a
              // listing [a, b, c] becomes items c, b, a. Type 1001 marks a video, and loadPhotos
              // uses 1000 for images.
              for (int size = videos.size() - 1; size >= 0; size--) {
                  MediaItem homeItem = new MediaItem();
                  homeItem.type = 1001;
                  homeItem.path = videos.get(size);
                  this.mediaItems.add(homeItem);
              }
              if (this.mediaItems.size() > 0) {
                  this.tvNoData.setText("");
              } else {
                  this.tvNoData.setText("No videos to display.");
              }
              this.adapter.items = this.mediaItems;
              this.adapter.notifyDataSetChanged();
                return;
            case R.id.imgvPhoto:
               loadPhotos();
                return;
            case R.id.imgvDismissGuide:
                // The animation is attached only when one has been loaded; the overlay is hidden
                // in either case.
                if (this.guideAnimation != null) {
                    this.rlGuide.setAnimation(this.guideAnimation);
                    this.guideAnimation.start();
                }
                this.rlGuide.setVisibility(View.GONE);
                return;
            case R.id.tvDont:
                this.rlGuide.setVisibility(View.GONE);
                // The first item's selectionMode shows which guide is on screen. In multi-select,
                // guide_2 is turned off, otherwise guide_1 is. With an empty list the overlay is
                // hidden and no preference is written.
                if (this.mediaItems.size() > 0) {
                    if (this.mediaItems.get(0).selectionMode) {
                        this.editor.putBoolean("guide_2", false).apply();
                        return;
                    }
                    this.editor.putBoolean("guide_1", false).apply();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        this.imgvPhoto = (ImageView) findViewById(R.id.imgvPhoto);
        this.imgvVideo = (ImageView) findViewById(R.id.imgvVideo);

        TextView tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);

        this.tvPhoto = (TextView) findViewById(R.id.tvPhoto);
        this.imgvPhoto.setOnClickListener(this);
        this.tvVideo = (TextView) findViewById(R.id.tvVideo);
        this.imgvVideo.setOnClickListener(this);

        this.rvListMedia = (RecyclerView) findViewById(R.id.rvListMedia);
        this.rvListMedia.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        this.rvListMedia.setLayoutManager(gridLayoutManager);
        this.rvListMedia.addItemDecoration(new SpacingItemDecoration(this));
        this.mediaItems = new ArrayList();
        this.tvNoData = (TextViewBold) findViewById(R.id.tvNoData);

        FrameLayout galleryFrame = findViewById(R.id.flGallery);

        // Mode 0 is MODE_PRIVATE; the file is named after the package and holds the guide and
        // rating keys.
        this.preferences = getSharedPreferences(getPackageName(), 0);
        this.editor = this.preferences.edit();
        this.rlGuide = (RelativeLayout) findViewById(R.id.rlGuide);
        ImageView imgvDismiss = (ImageView) findViewById(R.id.imgvDismissGuide);
        imgvDismiss.setOnClickListener(this);
        TextViewBold tvDont = (TextViewBold) findViewById(R.id.tvDont);
        tvDont.setOnClickListener(this);
        this.imgvGuide = (ImageView) findViewById(R.id.imgvGuide);
        // post defers the runnable until the frame has been laid out, so it can see real view
        // sizes.
        galleryFrame.post(new GalleryLayoutRunnable(this, galleryFrame));
        // Gallery loading starts on a worker thread; the runnable receives this activity and so
        // can reach its fields.
        new Thread(new GalleryBackgroundRunnable(this)).start();
        this.ratingDialog = new RatingDialog(this);
        this.ratingDialog.listener = this;
        // The dialog is offered only while rating_status is 0 and at least one image or video
        // exists, and it appears 1000 ms after creation.
        if (this.preferences.getInt("rating_status", 0) == 0) {
            if (((ArrayList<String>) AppUtils.listImages(AppUtils.getImageFolder(this))).size() > 0
                    || ((ArrayList<String>) AppUtils.listVideos(AppUtils.getVideoFolder(this))).size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the delay ends the activity may be finishing, so the dialog
                        // is shown only if its parts still exist and its activity is alive.
                        if (GalleryActivity.this.ratingDialog != null && GalleryActivity.this.ratingDialog.dialog != null && GalleryActivity.this.ratingDialog.activity != null && !GalleryActivity.this.ratingDialog.activity.isFinishing()) {
                            GalleryActivity.this.ratingDialog.dialog.show();
                        }
                    }
                }, 1000);
            }
        }
        this.adView = BannerAdManager.getInstance().getAdView(this);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.forAds);
        // With ads off or either purchase flag set, the slot is emptied and onCreate returns
        // without attaching the banner.
        if (!StartActivity.adsEnabled || PrefsHelper.getInstance(this).preferences.getBoolean("sku_remove", false)
                || PrefsHelper.getInstance(this).preferences.getBoolean("sku_premium", false)) {
            frameLayout.removeAllViews();
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = 17;
        // The AdView may still sit in another layout; Android allows a view only one parent, and
        // adding it without detaching would throw.
        if (this.adView.getParent() != null) {
            ((ViewGroup) this.adView.getParent()).removeView(this.adView);
        }
        frameLayout.removeAllViews();
        frameLayout.addView(this.adView);
        this.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy, while the activity is still valid.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumed after super.onResume, mirroring onPause, which pauses the ad before calling
        // super.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onItemClick(int position) {
        // A tap while in selection mode leaves multi-select for every item and opens nothing.
        if (this.mediaItems.get(position).selectionMode) {
            for (int i2 = 0; i2 < this.mediaItems.size(); i2++) {
                this.mediaItems.get(i2).selectionMode = false;
            }
            this.adapter.notifyDataSetChanged();
            return;
        }
        this.selectedPosition = position;
        // The direct path runs when there is no network or either purchase flag is set. Otherwise
        // images still open directly, and only videos wait for the interstitial.
        if (!AppUtils.isNetworkAvailable(this)
                || PrefsHelper.getInstance(this).preferences.getBoolean("sku_remove", false)
                || PrefsHelper.getInstance(this).preferences.getBoolean("sku_premium", false)) {
            openWatchAndShare();
        } else if (this.mediaItems.get(this.selectedPosition).type == 1001) {
            // Videos open only after the interstitial is closed
            InterstitialAdManager.getInstance().showInterstitial(new InterstitialListener() {
                @Override
                public void onAdClosed() {
                    openWatchAndShare();
                }
            }, this);
        } else {
            openWatchAndShare();
        }
    }

    @Override
    public void onMultiSelectStarted(int position) {
        // Every item enters selection mode, not just the one that was long-pressed; the position
        // argument is not used.
        for (int i2 = 0; i2 < this.mediaItems.size(); i2++) {
            this.mediaItems.get(i2).selectionMode = true;
        }
        this.adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker sleeps 500 ms so that the guide appears after the grid has redrawn.
                // It then reads guide_2, which counts as true until the "don't show" button writes
                // false.
                SystemClock.sleep(500);
                if (GalleryActivity.this.preferences.getBoolean("guide_2", true)) {
                    final Animation animation = AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.fade_in);
                    // View changes must happen on the UI thread, so the overlay update is posted
                    // back while the animation is loaded on the worker.
                    GalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GalleryActivity.this.rlGuide.setAnimation(animation);
                            GalleryActivity.this.imgvGuide.setImageResource(R.drawable.guide_2);
                            GalleryActivity.this.rlGuide.setVisibility(View.VISIBLE);
                            animation.start();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Mirrors the video branch of onClick with type 1000 and the image folder, also in reverse
     * listing order. It replaces mediaItems and the adapter's list together.
     */
    public final void loadPhotos() {
        this.imgvPhoto.setImageResource(R.drawable.ic_photo_choosed);
        this.imgvVideo.setImageResource(R.drawable.ic_video);
        if (Build.VERSION.SDK_INT < 23) {
            this.tvPhoto.setTextColor(getResources().getColor(R.color.color_bg_title));
            this.tvVideo.setTextColor(getResources().getColor(R.color.color_text));
        } else {
            this.tvPhoto.setTextColor(getColor(R.color.color_bg_title));
            this.tvVideo.setTextColor(getColor(R.color.color_text));
        }
        this.mediaItems = new ArrayList();
        ArrayList<String> images = (ArrayList<String>) AppUtils.listImages(AppUtils.getImageFolder(this));
        for (int i2 = images.size() - 1; i2 >= 0; i2--) {
            MediaItem homeItem = new MediaItem();
            homeItem.type = 1000;
            homeItem.path = images.get(i2);
            this.mediaItems.add(homeItem);
        }
        if (this.mediaItems.size() > 0) {
            this.tvNoData.setText("");
        } else {
            this.tvNoData.setText("No images to display.");
        }
        this.adapter.items = this.mediaItems;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onRatingFeedback() {
        // Each rating callback resets rating_count to 0 and sets rating_status. Feedback stores 1,
        // and onCreate offers the dialog only at status 0, so it is not offered again.
        this.editor.putInt("rating_count", 0).apply();
        this.editor.putInt("rating_status", 1).apply();
        if (this.ratingDialog != null) {
            this.ratingDialog.dismiss();
        }
    }

    @Override
    public void onRatingRated() {
        this.editor.putInt("rating_count", 0).apply();
        // Status 2 marks the app as rated. FLAG_ACTIVITY_NEW_TASK (268435456) is added before the
        // store page is opened with a market URI.
        this.editor.putInt("rating_status", 2).apply();
        if (this.ratingDialog != null) {
            this.ratingDialog.dismiss();
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(268435456);
        intent.setData(Uri.parse("market://details?id=camera.vintage.vhs.recorder"));
        startActivity(intent);
    }

    @Override
    public void onRatingDismissed() {
        this.editor.putInt("rating_count", 0).apply();
        // Dismissing stores 0, so the dialog stays eligible and is offered again on a later visit
        // to the gallery.
        this.editor.putInt("rating_status", 0).apply();
        if (this.ratingDialog != null) {
            this.ratingDialog.dismiss();
        }
    }
}
