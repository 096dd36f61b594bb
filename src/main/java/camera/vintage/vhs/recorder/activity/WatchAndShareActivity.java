/*
 * Shows a just-captured image or video named by the launch intent and sends it to a chosen app
 * through a send intent. onCreate reads the "path" and "type" extras: type 1000 decodes the file
 * into an ImageView, and any other type starts PrepareTask, which builds a MediaPlayer and reads
 * size and duration on a worker thread, then hands the player to the DisplayMediaGLSV view on the
 * main thread. Playback can start only after the view calls onReady and a player exists.
 * togglePlayback and pausePlayback keep isPlay, the 100 ms progress loop, the keep-screen-on flag
 * and the control icons in step. The share buttons route to shareImage or shareVideo by type, and
 * both open the target's store page when its package has no launch intent.
 */
package camera.vintage.vhs.recorder.activity;

import app.common.util.time.TimeFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import core.app.render.shared.OrientationData;
import core.app.render.shared.ui.PrepareErrorRunnable;

import camera.vintage.vhs.recorder.DisplayMediaGLSV;
import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorder.customview.SolSeparateRight;
import camera.vintage.vhs.recorder.customview.TextViewBold;
import camera.vintage.vhs.recorder.customview.TextViewRegular;
import camera.vintage.vhs.recorder.customview.VerticalSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WatchAndShareActivity extends Activity implements View.OnClickListener, DisplayMediaGLSV.OnReadyListener {

    /**
     * Maps a volume bar position to the 0..1 gain that MediaPlayer.setVolume takes, dividing by
     * the bar's max, which onCreate sets to the music stream's maximum; with a max of 15 and
     * progress 9 the gain is 0.6.
     */
    public final float volumeFraction(int volume){
        return ((float) volume/volumeSeekBar.getMax());
    }

    /**
     * Runs prepareVideo off the main thread, since it opens the file and reads its metadata three
     * times, then finishes the UI setup on the main thread once that returns.
     */
    public class PrepareTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            // Creates and stores the player and fills durationMs and the aspect ratios;
            // IOException and IllegalStateException are caught inside, so onPostExecute still runs
            // after those.
            WatchAndShareActivity.prepareVideo(WatchAndShareActivity.this);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The player reaches the view only here, on the main thread, and may still be
            // preparing, because prepareVideo calls prepareAsync and does not wait for it.
            videoView.setMediaPlayer(mediaPlayer);
            durationText.setText(TimeFormatter.format(durationMs));
            // The bar counts whole seconds, so a 125,400 ms video gives a max of 125; the listener
            // is attached only now, so drags on this bar before this point do nothing.
            progressSeekBar.setMax((int) (durationMs / 1000));
            progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    public SolSeparateRight sizeSeparator;
    /**
     * sizeShown is true while the size button has hidden the action gallery; isPlay is true only
     * from togglePlayback starting the player until pausePlayback or onDestroy.
     */
    public boolean sizeShown = false, isPlay = false;
    public ImageView playButton, sizeButton, playCenterButton;
    public LinearLayout linearLayout;
    public DisplayMediaGLSV videoView;

    public String videoPath;
    /**
     * Created in onCreate on the main thread, so progressUpdater runs there and may touch views
     * directly.
     */
    public Handler handler;
    public MediaPlayer mediaPlayer;
    public ImageView controllerImage;
    public TextViewRegular durationText, currentTimeText;
    public SeekBar progressSeekBar;
    public VerticalSeekBar volumeSeekBar;
    /**
     * Video length in milliseconds from the file's metadata, left at 0 when it could not be read.
     */
    public long durationMs;
    public RelativeLayout mediaControllerLayout;
    /**
     * From the "type" extra, default 1000; 1000 shows an image and skips all player work, any
     * other value takes the video branch in onCreate, while onDestroy cleans up only for exactly
     * 1001.
     */
    public int shareType;
    public OrientationData data;
    /**
     * Set by the view's onReady callback; togglePlayback ignores presses until it is true.
     */
    public boolean isReady;

    /**
     * Refreshes the time label and the seconds bar, then reposts itself every 100 ms; the chain
     * ends on its own once isPlay is false or the player is nulled, and pausePlayback and
     * onDestroy also remove any pending post.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && isPlay) {
                // A position of 65,400 ms gives bar progress 65, while the label is formatted from
                // the full millisecond value.
                int p = mediaPlayer.getCurrentPosition() / 1000;
                currentTimeText.setText(TimeFormatter.format((long) mediaPlayer.getCurrentPosition()));
                progressSeekBar.setProgress(p);
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * One listener serves both bars and tells them apart by view id, so any bar other than sbPlay,
     * here the volume bar, takes the else branch.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic changes must be ignored: progressUpdater calls setProgress every 100
            // ms, and without this check each of those updates would seek the player back to the
            // start of the current second.
            if (fromUser) {
                if (seekBar.getId() == R.id.sbPlay) {
                    if (mediaPlayer != null) {
                        // Dragging to 42 seeks to 42,000 ms, so user seeks always land on whole
                        // seconds.
                        mediaPlayer.seekTo(progressSeekBar.getProgress() * 1000);
                        currentTimeText.setText(TimeFormatter.format(mediaPlayer.getCurrentPosition()));
                    }
                } else {
                    if(mediaPlayer != null){
                        // The same gain goes to both channels; a change made while no player
                        // exists is not lost, because togglePlayback reads the bar again when
                        // playback starts.
                        mediaPlayer.setVolume(volumeFraction(volumeSeekBar.getProgress()),volumeFraction(volumeSeekBar.getProgress()));
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wns);
        videoPath = getIntent().getStringExtra("path");
        // 1000 = image, 1001 = video
        shareType = getIntent().getIntExtra("type", 1000);
        TextView ChooseText = (TextView) findViewById(R.id.tvBack);
        RelativeLayout rlGooglePlus = (RelativeLayout) findViewById(R.id.rlImageGplus);
        RelativeLayout rlTwitter = (RelativeLayout) findViewById(R.id.rlImageTwitter);
        RelativeLayout rlFacebook = (RelativeLayout) findViewById(R.id.rlImageFacebook);
        RelativeLayout rlYoutube = (RelativeLayout) findViewById(R.id.rlImageYoutube);
        RelativeLayout rlInsta = (RelativeLayout) findViewById(R.id.rlImageInsta);
        RelativeLayout rlPinterest = (RelativeLayout) findViewById(R.id.rlImagePinterest);
        ChooseText.setOnClickListener(this);
        rlGooglePlus.setOnClickListener(this);
        rlTwitter.setOnClickListener(this);
        rlFacebook.setOnClickListener(this);
        rlYoutube.setOnClickListener(this);
        rlInsta.setOnClickListener(this);
        rlPinterest.setOnClickListener(this);

        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.sbVolume);
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar gets one step per music stream volume step and starts full, so the first
        // playback uses a gain of 1.0.
        int progressMax=audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(progressMax);
        volumeSeekBar.setProgress(progressMax);
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        progressSeekBar = (SeekBar) findViewById(R.id.sbPlay);
        RelativeLayout rlPlay = (RelativeLayout) findViewById(R.id.rlPlay);
        RelativeLayout rlSize = (RelativeLayout) findViewById(R.id.rlSize);
        rlPlay.setOnClickListener(this);
        rlSize.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.imgvPlay);
        sizeButton = (ImageView) findViewById(R.id.imgvSize);
        linearLayout = (LinearLayout) findViewById(R.id.llActionGallery);
        sizeSeparator = (SolSeparateRight) findViewById(R.id.separateVertical);
        playCenterButton = (ImageView) findViewById(R.id.imgvPlayCenter);
        playCenterButton.setOnClickListener(this);
        durationText = (TextViewRegular) findViewById(R.id.tvDuration);
        currentTimeText = (TextViewRegular) findViewById(R.id.tvCurrentTime);
        data = OrientationData.create();
        // Rotating by 0 degrees about the z axis leaves data.matrix as the identity before it is
        // shared with the view.
        Matrix.setRotateM(data.matrix, 0, 0, 0, 0, 1);
        ImageView imgvMediaDisplay = (ImageView) findViewById(R.id.imgvMediaDisplay);

        mediaControllerLayout = (RelativeLayout) findViewById(R.id.rlMediaController);
        controllerImage = (ImageView) findViewById(R.id.imgvController);
        controllerImage.setOnClickListener(this);
        handler = new Handler();
        videoView = (DisplayMediaGLSV) findViewById(R.id.my_video_view);
        videoView.setSharedData(data);
        videoView.setmOnReadyToPlayListener(this);
        if (shareType == 1000) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inScaled false the file is decoded at its stored pixel size rather than scaled
            // for screen density.
            opts.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeFile(videoPath, opts);
            imgvMediaDisplay.setVisibility(View.VISIBLE);
            imgvMediaDisplay.setImageBitmap(bitmap);
            // An image has no playback, so the centre play button and the controller are kept
            // hidden.
            playCenterButton.setVisibility(View.INVISIBLE);
            mediaControllerLayout.setVisibility(View.INVISIBLE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            imgvMediaDisplay.setVisibility(View.GONE);
            // The play controls stay inert until this task has created the player and the view has
            // reported ready.
            new PrepareTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the video branch creates a player, so only it needs this cleanup: the progress loop
        // is stopped, a playing player is stopped, and the player is released and the field
        // nulled.
        if (shareType == 1001) {
            handler.removeCallbacks(progressUpdater);
            if (mediaPlayer != null) {
                if (isPlay) {
                    mediaPlayer.stop();
                    playButton.setImageResource(R.drawable.ic_play);
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPlay = false;
            controllerImage.setClickable(false);
            playCenterButton.setVisibility(View.VISIBLE);
            mediaControllerLayout.setVisibility(View.VISIBLE);
            // The view's surface is released only if the view has one.
            if (videoView != null && videoView.surface != null) {
                videoView.surface.release();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
        // Pausing here also clears keep-screen-on and removes the progress loop; onResume does not
        // restart playback, so the user has to press play again.
        if (isPlay) {
            pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // Each share target follows one pattern: type 1000 sends the file as an image, any other
        // type as a video, with that target's package name passed along.
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.rlImageGplus:
                if (shareType == 1000) {
                    shareImage("com.google.android.apps.plus", videoPath);
                } else {
                    shareVideo("com.google.android.apps.plus", videoPath);
                }
                break;
            case R.id.rlImageFacebook:
                if (shareType == 1000) {
                    shareImage("com.facebook.katana", videoPath);
                } else {
                    shareVideo("com.facebook.katana", videoPath);
                }
                break;
            case R.id.rlImageTwitter:
                if (shareType == 1000) {
                    shareImage("com.twitter.android", videoPath);
                } else {
                    shareVideo("com.twitter.android", videoPath);
                }
                break;
            case R.id.rlImageYoutube:
                if (shareType == 1000) {
                    // This target takes no images, so instead of a share it shows a centred custom
                    // toast built from toast_layout.
                    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.toast_layout,null);

                    TextViewBold tv = (TextViewBold) layout.findViewById(R.id.tvToast);
                    tv.setText("Can't share image on Youtube!");

                    Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setView(layout);
                    toast.show();
                } else {
                    shareVideo("com.google.android.youtube", videoPath);
                }
                break;
            case R.id.rlImageInsta:
                if (shareType == 1000) {
                    shareImage("com.instagram.android", videoPath);
                } else {
                    shareVideo("com.instagram.android", videoPath);
                }
                break;
            case R.id.rlImagePinterest:
                if (shareType == 1000) {
                    shareImage("com.pinterest", videoPath);
                } else {
                    shareVideo("com.pinterest", videoPath);
                }
                break;
            case R.id.rlSize:
                // A toggle: the first press hides the action gallery and separator and shows the
                // shrink icon, and the next press restores both and the stretch icon.
                if (sizeShown) {
                    sizeShown = false;
                    sizeButton.setImageResource(R.drawable.ic_stretch);
                    sizeSeparator.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    sizeShown = true;
                    sizeButton.setImageResource(R.drawable.ic_shink);
                    sizeSeparator.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rlPlay:
                togglePlayback();
                break;
            case R.id.imgvPlayCenter:
                togglePlayback();
                // The centre button is hidden after the toggle call even when the player was not
                // ready and nothing started.
                playCenterButton.setVisibility(View.GONE);
                break;
            case R.id.imgvController:
                // While paused the controller stays visible, because pausePlayback forces it
                // visible and makes this image unclickable; only during playback does a tap show
                // or hide it.
                if (isPlay) {
                    if (mediaControllerLayout.getVisibility() != View.VISIBLE) {
                        mediaControllerLayout.setVisibility(View.VISIBLE);
                    } else {
                        mediaControllerLayout.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReady() {
        isReady = true;
    }

    /**
     * Starts playback when stopped and pauses it when playing; before onReady, or while no player
     * exists, a press does nothing.
     */
    public final void togglePlayback() {
        if (isReady && this.mediaPlayer != null) {
            if (this.isPlay) {
                pausePlayback();
            } else { // not is play
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                handler.post(progressUpdater);
                // The gain is read from the volume bar on every start, so a level chosen while
                // paused or before the player existed takes effect now.
                mediaPlayer.setVolume(volumeFraction(volumeSeekBar.getProgress()),volumeFraction(volumeSeekBar.getProgress()));
                mediaPlayer.start();
                // With looping on, the video does not finish, so the progress loop keeps running
                // until a pause or onDestroy.
                mediaPlayer.setLooping(true);
                videoView.setHasNotPlayedYet(false);
                isPlay = true;
                playButton.setImageResource(R.drawable.ic_pause);
                mediaPlayer.setOnCompletionListener(null);
                controllerImage.setClickable(true);
                playCenterButton.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Requires a non-null player: togglePlayback calls it only after its null check, and onPause
     * only while isPlay, which is set only after a player has started. It returns every control to
     * the paused state and makes the controller image unclickable.
     */
    public final void pausePlayback() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer.pause();
        handler.removeCallbacks(progressUpdater);
        isPlay = false;
        playButton.setImageResource(R.drawable.ic_play);
        controllerImage.setClickable(false);
        playCenterButton.setVisibility(View.VISIBLE);
        mediaControllerLayout.setVisibility(View.VISIBLE);
    }


    public final void shareImage(String shareMedia, String shareVideoPath) {
        // A launch intent for the package serves as the test that the target app is installed;
        // without one the user is sent to that package's store page through a VIEW intent in a new
        // task.
        if (this.getPackageManager().getLaunchIntentForPackage(shareMedia) != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(shareMedia);
            Uri uri;
            File media = new File(shareVideoPath);
            // From API 24 a plain file URI may not be passed to another app, so the file goes out
            // as a content URI from FileProvider under the authority package name plus
            // ".fileprovider", which getUriForFile needs a matching provider for; older versions
            // use a file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", media);
                // Read and write access to the URI is granted to every package that the query
                // returns for this intent, which at this point carries only the action and the
                // target package.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                uri = Uri.fromFile(media);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            startActivity(shareIntent);
        } else {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + shareMedia));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewIntent);
        }
    }


    public final void shareVideo(String shareMedia, String shareVideoPath) {
        if (this.getPackageManager().getLaunchIntentForPackage(shareMedia) != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(shareMedia);
            Uri uri;
            File media = new File(shareVideoPath);
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", media);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                uri = Uri.fromFile(media);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("video/*");
            try {
                startActivity(shareIntent);
            } catch (Exception e) {
                if (!isFinishing()) {
                    Toast toast = Toast.makeText(this, "Install Video Viewer to share.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + shareMedia));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewIntent);
        }
    }

    /**
     * Runs on the PrepareTask worker thread and writes the player, durationMs and data.ratio for
     * the main thread to read in onPostExecute; a null activity is rejected at once.
     */
    public static void prepareVideo(WatchAndShareActivity activity) {
        if (activity == null) throw new NullPointerException();
        // Used through a local, because onDestroy may release and null the field meanwhile.
        MediaPlayer player = activity.mediaPlayer = new MediaPlayer();
        try {
            player.reset();
            player.setDataSource(activity.videoPath);
            // prepareAsync returns at once, and the player finishes preparing later; the metadata
            // reads below do not wait for it.
            player.prepareAsync();
            int videoWidth = 0;
            // Width, height and duration each use a fresh retriever; a read that fails or yields
            // no number logs the exception and leaves its value at 0, and the retriever is still
            // released.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(activity.videoPath);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                retriever.release();
                videoWidth = Integer.parseInt(width);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            int videoHeight = 0;
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(activity.videoPath);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                retriever.release();
                videoHeight = Integer.parseInt(height);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }

            // The shorter side is divided by each side: 1920x1080 gives ratio[0] = 0.5625 and
            // ratio[1] = 1.0, so only the longer axis gets a value below one.
            activity.data.ratio[0] = Math.min(videoWidth, videoHeight) / (float) videoWidth;
            activity.data.ratio[1] = Math.min(videoWidth, videoHeight) / (float) videoHeight;

            long duration = 0;
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(activity.videoPath);
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            activity.durationMs = duration;
        } catch (IOException e) {
            e.getMessage();
            // A failure in the player's setDataSource is reported through PrepareErrorRunnable on
            // the main thread; durationMs keeps its default of 0, so the seek bar max becomes 0.
            activity.runOnUiThread(new PrepareErrorRunnable(activity));
        } catch (IllegalStateException e) {
            // The screen was closed and its player released meanwhile.
        }
    }
}
