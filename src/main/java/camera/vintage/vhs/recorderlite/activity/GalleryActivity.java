/*
 * Lists saved photos or videos in a four-column grid and opens a tapped item in
 * WatchAndShareActivity. showPhotos and showVideos each rebuild mediaItems from their storage
 * directory in reverse listing order, then hand that same list to the adapter. The adapter reports
 * taps back by position through onItemClick and onItemLongClick. A long press marks every item
 * selected, and a tap on a selected item clears the marks instead of opening it. The guide
 * overlay's "don't show" button writes guide_1 or guide_2 to the shared preferences, depending on
 * whether items are selected.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.gallery.GalleryAdapter;
import camera.vintage.vhs.recorderlite.gallery.MediaActionListener;
import camera.vintage.vhs.recorderlite.gallery.MediaItem;
import camera.vintage.vhs.recorderlite.customview.TextViewBold;
import camera.vintage.vhs.recorderlite.utils.MarginDecoration;
import camera.vintage.vhs.recorderlite.utils.MediaFiles;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;
import camera.vintage.vhs.recorderlite.utils.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity implements View.OnClickListener, MediaActionListener {

	private ImageView photoButton, videoButton;
	private TextView photoTab, videoTab;
	private TextViewBold noDataText;

	// recycler view
	RecyclerView mediaList;
	/**
	 * Stays null until GalleryAdapterTask runs; showPhotos and showVideos call it without a check,
	 * so they must not run before that task has set it.
	 */
	GalleryAdapter adapter;
	/**
	 * Replaced by a new list on every tab switch and passed to the adapter, so positions reported
	 * by the adapter index this same list.
	 */
	List<MediaItem> mediaItems;

	// guide
	SharedPreferences prefs;
	/**
	 * Taken once from prefs and reused for every apply() in onClick.
	 */
	private SharedPreferences.Editor prefsEditor;
	RelativeLayout guideLayout;
	Animation guideAnimation;
	ImageView guideImage;

	/**
	 * Sets up the UI
	 */
	private void setupViews() {
		MediaUtils.setFullscreen(this, false);

		photoButton = (ImageView) findViewById(R.id.imgvPhoto);
		videoButton = (ImageView) findViewById(R.id.imgvVideo);

		((TextView) findViewById(R.id.tvBack)).setOnClickListener(this);
		
		photoTab = (TextView) findViewById(R.id.tvPhoto);
		photoButton.setOnClickListener(this);
		videoTab = (TextView) findViewById(R.id.tvVideo);
		videoButton.setOnClickListener(this);

		//create recyclerview
		mediaList = (RecyclerView) findViewById(R.id.rvListMedia);
		mediaList.setHasFixedSize(true);		
		// Four columns per row, so item 5 starts the second row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
		mediaList.setLayoutManager(gridLayoutManager);
		mediaList.addItemDecoration(new MarginDecoration(this));
		// Starts empty so the tvDont branch in onClick, which checks isEmpty first, works before
		// any tab is chosen.
		mediaItems = new ArrayList<>();
		
		noDataText = (TextViewBold) findViewById(R.id.tvNoData);
		
		// container of recyclerview
		final FrameLayout galleryFrame = (FrameLayout) findViewById(R.id.flGallery);

		// guide
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		guideLayout = (RelativeLayout) findViewById(R.id.rlGuide);
		((ImageView) findViewById(R.id.imgvDismissGuide)).setOnClickListener(this);
		((TextViewBold) findViewById(R.id.tvDont)).setOnClickListener(this);
		guideImage = (ImageView) findViewById(R.id.imgvGuide);

		//init adapter for recyclerview
		galleryFrame.post(new GalleryAdapterTask(this, galleryFrame));
		// The first guide animation is started from a separate thread so setup does not wait for
		// it.
		new Thread(new GuideOneAnimTask(this)).start();		
	}
	
	//to show photo
	final void showPhotos(){
		
		photoButton.setImageResource(R.drawable.ic_photo_choosed);
		videoButton.setImageResource(R.drawable.ic_video);
		
		// The tab labels are recoloured, through the API that each version offers.
		if (Build.VERSION.SDK_INT < 23) {
			photoTab.setTextColor(getResources().getColor(R.color.color_bg_title));
			videoTab.setTextColor(getResources().getColor(R.color.color_text));
		} else {
			photoTab.setTextColor(getColor(R.color.color_bg_title));
			videoTab.setTextColor(getColor(R.color.color_text));
		}

		// A fresh list is built rather than clearing the old one; the adapter gets the new
		// reference through setItems below.
		mediaItems = new ArrayList<>();
		
		List<String> photos = MediaFiles
				.listImages(StoragePaths.imageDir);
		if (photos != null) {
			// Walks the listing backwards, so a listing [a, b, c] shows as c, b, a; a null listing
			// leaves the grid empty.
			for (int i = photos.size() - 1; i >= 0; i--) {
				MediaItem item = new MediaItem();
				item.setType(1000);// image
				item.setPath(photos.get(i));
				mediaItems.add(item);
			}
		}

		if (mediaItems.size() > 0) {
			// The empty-state label is cleared when at least one item exists and filled otherwise,
			// so it never lingers after switching tabs.
			noDataText.setText("");
		} else {
			noDataText.setText("No images to display.");
		}

		// setItems swaps the data and notifyDataSetChanged redraws every cell, since the whole
		// list changed.
		adapter.setItems(mediaItems);
		adapter.notifyDataSetChanged();
	}

	//to show video
	private void showVideos() {

		photoButton.setImageResource(R.drawable.ic_photo);
		videoButton.setImageResource(R.drawable.ic_video_choosed);

		if (Build.VERSION.SDK_INT < 23) {
			photoTab.setTextColor(getResources().getColor(R.color.color_text));
			videoTab.setTextColor(getResources().getColor(R.color.color_bg_title));
		} else {
			photoTab.setTextColor(getColor(R.color.color_text));
			videoTab.setTextColor(getColor(R.color.color_bg_title));
		}

		mediaItems = new ArrayList<>();
		List<String> videos = MediaFiles
				.listVideos(StoragePaths.videoDir);
		if (videos != null) {
			for (int i = videos.size() - 1; i >= 0; i--) {
				MediaItem item = new MediaItem();
				item.setType(1001);// video
				item.setPath(videos.get(i));
				mediaItems.add(item);
			}
		}

		if (mediaItems.size() > 0) {
			noDataText.setText("");			
		} else {
			noDataText.setText("No videos to display.");
		}

		adapter.setItems(mediaItems);
		adapter.notifyDataSetChanged();
	}

	// Adapter handles onItemClick with MediaActionListener
	@Override
	public void onItemClick(int position) {		
		// A tap while the item is selected acts as "cancel selection": every item is unmarked,
		// even if only some were marked.
		if (mediaItems.get(position).isSelected()) {//if item slected=> unselect			
			for(int i=0; i<mediaItems.size(); i++){
				mediaItems.get(i).setSelected(false);
			}			
			adapter.notifyDataSetChanged();
		} else {			
			// Path and numeric type (1000 image, 1001 video) are passed so the viewer knows which
			// file and which kind to show.
			Intent intent = new Intent(this, WatchAndShareActivity.class);
			intent.putExtra("path", mediaItems.get(position).getPath());
			intent.putExtra("type", mediaItems.get(position).getType());
			startActivity(intent);
		}
	}

	@Override
	public void onItemLongClick(int position) {
		//select all items
		for(int i=0; i<mediaItems.size(); i++){
			// Every item is marked, not just the pressed one, and the second guide animation then
			// runs on its own thread.
			mediaItems.get(i).setSelected(true);
		}
		adapter.notifyDataSetChanged();		
		new Thread(new GuideTwoAnimTask(this)).start();		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgvPhoto:			
			showPhotos();
			break;
		case R.id.imgvVideo:			
			showVideos();
			break;
		case R.id.tvBack:
			finish();
			break;
		case R.id.imgvDismissGuide:
			if (guideAnimation != null) {
				// The fade-out animation runs only if one was loaded; the overlay is hidden either
				// way.
				guideLayout.setAnimation(guideAnimation);
				guideAnimation.start();
			}
			guideLayout.setVisibility(View.GONE);
			break;
		case R.id.tvDont:
			guideLayout.setVisibility(View.GONE);
			// The first item's selection state decides which guide is turned off: guide_2 while
			// items are selected, guide_1 otherwise (also when there are no items).
			if (!mediaItems.isEmpty() && mediaItems.get(0).isSelected()) {				
				prefsEditor.putBoolean("guide_2", false).apply();
			} else {				
				prefsEditor.putBoolean("guide_1", false).apply();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before setupViews, since every findViewById there depends on
		// it.
		setContentView(R.layout.activity_gallery);
		setupViews();
	}
}
