/*
 * Shows one captured image or video, named by the intent extras path and type (1000 means an
 * image, any other value a video). Videos play through a MediaPlayer rendered in a
 * DisplayMediaGLSV, with seek and volume bars. Share buttons send the file to a social app through
 * ACTION_SEND, or open the app's store page if it is not installed. For a video, onCreate starts
 * MediaPrepareTask, which calls prepareMedia in the background and wires up the views afterwards.
 * onReadyToPlay sets prepared, which gates the play toggles. PlaybackProgressTask and
 * PlaybackSeekListener read and drive the package-private fields.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.CameraConfig;
import camera.vintage.vhs.recorderlite.DisplayMediaGLSV;
import camera.vintage.vhs.recorderlite.ReadyToPlayListener;
import camera.vintage.vhs.recorderlite.customview.SolSeparateRight;
import camera.vintage.vhs.recorderlite.customview.TextViewRegular;
import camera.vintage.vhs.recorderlite.customview.VerticalSeekBar;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WatchAndShareActivity extends Activity implements OnClickListener, ReadyToPlayListener {

	private ImageView playCenterView;
	private ImageView playIcon;
	private ImageView sizeIcon;
	/**
	 * Package-private so MediaPrepareTask, PlaybackProgressTask and PlaybackSeekListener can reach
	 * it.
	 */
	TextViewRegular currentTimeView;
	TextViewRegular durationView;
	SeekBar progressBar;
	private LinearLayout galleryBar;
	private SolSeparateRight separator;
	private CameraConfig sharedData;
	private String mediaPath;
	DisplayMediaGLSV videoView;
	private RelativeLayout controllerLayout;
	private ImageView controllerButton;
	Handler handler;
	MediaPlayer mediaPlayer;
	/**
	 * Set only by onReadyToPlay; until then togglePlayback ignores taps.
	 */
	private boolean prepared;
	VerticalSeekBar volumeBar;
	/**
	 * Written by prepareMedia on the background thread and read in MediaPrepareTask.onPostExecute
	 * after it.
	 */
	long durationMs;
	/**
	 * 1000 marks an image and is also the default when the extra is missing; other values are
	 * treated as video.
	 */
	private int mediaType;

	private boolean expanded = false;

	/**
	 * True from startPlayback until pausePlayback or releasePlayer. PlaybackProgressTask stops
	 * rescheduling once it is false.
	 */
	boolean playing = false;
	/**
	 * One instance is kept so removeCallbacks can cancel exactly what handler.post scheduled.
	 */
	private Runnable progressTask = new PlaybackProgressTask(this);

	/**
	 * Registered on the volume bar in initViews and on the playback bar in MediaPrepareTask.
	 */
	SeekBar.OnSeekBarChangeListener seekListener = new PlaybackSeekListener(this);

	/**
	 * The bar's max is set to the music stream's max volume. For example, 7 of 15 gives about
	 * 0.467, and a full bar gives 1.0.
	 */
	final float volumeFraction(int progress) {
		float maxVolume = volumeBar.getMax();
		return progress / maxVolume;
	}

	/**
	 * An app counts as installed when it has a launch intent. If it does, the image is copied into
	 * the media store and its content Uri is sent; if not, the store page is opened.
	 */
	private void shareImage(String appPackage,String imagePath){
		PackageManager manager=getPackageManager();
		Intent share = manager.getLaunchIntentForPackage(appPackage);
		if(share!=null){
			//share
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setPackage(appPackage);
			try {
				String url=MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, "Posted by VintageCamera", "Share happy !");
				// insertImage returns null when the media store could not take the image.
				if(url!=null){
					Uri imageURI=Uri.parse(url);
					intent.putExtra(android.content.Intent.EXTRA_STREAM, imageURI);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d("NOTICE", "CAN'T SEND");
			}		
			// If insertImage threw FileNotFoundException or returned null, the intent still goes
			// out, but without EXTRA_STREAM.
			intent.setType("image/jpg");
			startActivity(intent);
		}else{
			//market
			Intent market=new Intent(Intent.ACTION_VIEW);
			// Starting the store page as a new task lets it open outside this activity's task.
			market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			market.setData(Uri.parse("market://details?id="+appPackage));
			startActivity(market);
		}
	}

	private void initViews() {
		MediaUtils.setFullscreen(this, false);

		mediaPath = getIntent().getStringExtra("path");
		mediaType = getIntent().getIntExtra("type",1000);

		((TextView) findViewById(R.id.tvBack)).setOnClickListener(this);

		RelativeLayout rlImageGplus = (RelativeLayout) findViewById(R.id.rlImageGplus);
		RelativeLayout rlImageTwitter = (RelativeLayout) findViewById(R.id.rlImageTwitter);
		RelativeLayout rlImageFacebook = (RelativeLayout) findViewById(R.id.rlImageFacebook);
		RelativeLayout rlImageYoutube = (RelativeLayout) findViewById(R.id.rlImageYoutube);
		RelativeLayout rlImageInsta = (RelativeLayout) findViewById(R.id.rlImageInsta);
		RelativeLayout rlImagePinterest = (RelativeLayout) findViewById(R.id.rlImagePinterest);
		
		rlImageGplus.setOnClickListener(this);
		rlImageTwitter.setOnClickListener(this);
		rlImageFacebook.setOnClickListener(this);
		rlImageYoutube.setOnClickListener(this);
		rlImageInsta.setOnClickListener(this);
		rlImagePinterest.setOnClickListener(this);

		volumeBar = (VerticalSeekBar) findViewById(R.id.sbVolume);
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The bar runs from zero up to the music stream's max and starts full, so playback begins
		// at volume 1.0.
		final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setMax(maxVolume);
		volumeBar.setProgress(maxVolume);
		volumeBar.setOnSeekBarChangeListener(seekListener);

		progressBar = (SeekBar) findViewById(R.id.sbPlay);

		RelativeLayout playBtn = (RelativeLayout) findViewById(R.id.rlPlay);
		RelativeLayout sizeBtn = (RelativeLayout) findViewById(R.id.rlSize);

		playBtn.setOnClickListener(this);
		sizeBtn.setOnClickListener(this);

		playIcon = (ImageView) findViewById(R.id.imgvPlay);
		sizeIcon = (ImageView) findViewById(R.id.imgvSize);

		galleryBar = (LinearLayout) findViewById(R.id.llActionGallery);

		separator = (SolSeparateRight) findViewById(R.id.separateVertical);

		playCenterView = (ImageView) findViewById(R.id.imgvPlayCenter);
		playCenterView.setOnClickListener(this);

		durationView = (TextViewRegular) findViewById(R.id.tvDuration);
		currentTimeView = (TextViewRegular) findViewById(R.id.tvCurrentTime);

		sharedData = CameraConfig.getInstance();

		// Rotating by 0 degrees about the z axis resets the shared orientation matrix to identity,
		// so the media is drawn unrotated.
		Matrix.setRotateM(sharedData.orientationMatrix, 0, 0, 0, 0, 1);

		ImageView mediaDisplay = (ImageView)findViewById(R.id.imgvMediaDisplay);
		controllerLayout = (RelativeLayout) findViewById(R.id.rlMediaController);
		controllerButton = (ImageView) findViewById(R.id.imgvController);
		controllerButton.setOnClickListener(this);

		handler = new Handler();

		videoView = (DisplayMediaGLSV) findViewById(R.id.my_video_view);
		videoView.setSharedData(sharedData);
		videoView.setOnReadyToPlayListener(this);

		// inScaled false keeps the bitmap at the file's own pixel size. The play button and the
		// controls are hidden because images have no playback.
		if(mediaType==1000){
			BitmapFactory.Options opt=new BitmapFactory.Options();
			opt.inScaled=false;
			Bitmap bitmap=BitmapFactory.decodeFile(mediaPath, opt);
			mediaDisplay.setVisibility(View.VISIBLE);
			mediaDisplay.setImageBitmap(bitmap);
			playCenterView.setVisibility(View.INVISIBLE);
			controllerLayout.setVisibility(View.INVISIBLE);
		}else{
			mediaDisplay.setVisibility(View.GONE);
			// Preparing the player off the UI thread; the views are wired in
			// MediaPrepareTask.onPostExecute.
			MediaPrepareTask mediaPrepareTask = new MediaPrepareTask(this);
			mediaPrepareTask.execute();
		}
	}

	/**
	 * Each shareToX method sends the current media to one app package, choosing image or video
	 * sharing by the same 1000 type check.
	 */
	private void shareToFacebook(int type){
		if(type==1000){
			shareImage("com.facebook.katana", mediaPath);
		}else{
			shareVideo("com.facebook.katana", mediaPath);
		}
	}

	/**
	 * Unlike shareImage, this sends a file Uri for the video directly, without copying it into the
	 * media store.
	 */
	private void shareVideo(String appPackage,String videoPath){
		PackageManager manager=getPackageManager();
		Intent share = manager.getLaunchIntentForPackage(appPackage);
		if(share!=null){
			//share
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setPackage(appPackage);
			File video=new File(videoPath);
			Uri uri = Uri.fromFile(video);
			intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			intent.setType("video/*");
			startActivity(intent);
		}else{
			//Go to store
			Intent market=new Intent(Intent.ACTION_VIEW);
			market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			market.setData(Uri.parse("market://details?id="+appPackage));
			startActivity(market);
		}
	}

	/**
	 * Called from MediaPrepareTask.doInBackground. prepareAsync returns without waiting, and the
	 * size and duration are read from the file through MediaUtils, not from the player.
	 */
	final void prepareMedia() {
		// The player is created before the try, so it is non-null afterwards even if setDataSource
		// fails. It is used through a local, because onDestroy may release and null the field
		// meanwhile.
		MediaPlayer player = mediaPlayer = new MediaPlayer();
		try {
			player.reset();
			player.setDataSource(mediaPath);
			player.prepareAsync();
			int videoWidth = MediaUtils.getVideoWidth(mediaPath);
			int videoHeight = MediaUtils.getVideoHeight(mediaPath);
			// Scales the longer side down to the shorter one. For example, 1920x1080 gives
			// aspectRatioPreview[0] = 0.5625 and aspectRatioPreview[1] = 1.0.
			sharedData.aspectRatioPreview[0] = (float) Math.min(videoWidth, videoHeight) / videoWidth;
			sharedData.aspectRatioPreview[1] = (float) Math.min(videoWidth, videoHeight) / videoHeight;
			durationMs = MediaUtils.getVideoDuration(mediaPath);
		} catch (IOException e) {
			e.printStackTrace();
			// The toast task is posted to the UI thread, because this method runs on a background
			// thread.
			runOnUiThread(new FileDeletedToast(this));
		} catch (IllegalStateException e) {
			// The screen was closed and its player released meanwhile.
		}
	}

	private void shareToPinterest(int type){
		if(type==1000){
			shareImage("com.pinterest", mediaPath);
		}else{
			shareVideo("com.pinterest", mediaPath);
		}
	}

	/**
	 * Does nothing until the view has reported it is ready and a player exists.
	 */
	private void togglePlayback() {
		if (prepared && mediaPlayer != null) {
			if (playing)
				pausePlayback();
			else
				startPlayback();
		}
	}

	private void shareToTwitter(int type){
		if(type==1000){
			shareImage("com.twitter.android", mediaPath);
		}else{
			shareVideo("com.twitter.android", mediaPath);
		}
	}

	/**
	 * The progress task is posted before playing becomes true, but it runs on this same
	 * main-thread handler only after this method returns, so it sees playing as true. Looping
	 * means the playback never completes, so the completion listener is cleared.
	 */
	private void startPlayback() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler.post(progressTask);
		mediaPlayer.setVolume(volumeFraction(volumeBar.getProgress()), volumeFraction(volumeBar.getProgress()));
		mediaPlayer.start();
		mediaPlayer.setLooping(true);
		videoView.setHasNotPlayedYet(false);
		playing = true;
		playIcon.setImageResource(R.drawable.ic_pause);
		mediaPlayer.setOnCompletionListener(null);
		controllerButton.setClickable(true);
		playCenterView.setVisibility(View.GONE);
	}

	private void shareToGooglePlus(int type){
		if(type==1000){
			shareImage("com.google.android.apps.plus", mediaPath);
		}else{
			shareVideo("com.google.android.apps.plus", mediaPath);
		}
	}

	/**
	 * Undoes startPlayback. The controls and the center play button are shown, and the controller
	 * button stops toggling them.
	 */
	private void pausePlayback() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mediaPlayer.pause();
		handler.removeCallbacks(progressTask);
		playing = false;
		playIcon.setImageResource(R.drawable.ic_play);
		controllerButton.setClickable(false);
		playCenterView.setVisibility(View.VISIBLE);
		controllerLayout.setVisibility(View.VISIBLE);
	}

	private void shareToInstagram(int type){
		if(type==1000){
			shareImage("com.instagram.android", mediaPath);
		}else{
			shareVideo("com.instagram.android", mediaPath);
		}
	}

	/**
	 * The player is released and set to null, so PlaybackProgressTask and PlaybackSeekListener
	 * skip it from then on. stop is called only while playing, and the views are reset as after a
	 * pause.
	 */
	private void releasePlayer() {
		handler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			if (playing) {
				mediaPlayer.stop();
				playIcon.setImageResource(R.drawable.ic_play);
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playing = false;
		controllerButton.setClickable(false);
		playCenterView.setVisibility(View.VISIBLE);
		controllerLayout.setVisibility(View.VISIBLE);
	}

	private void shareToYoutube(int type){
		if(type==1000){
			shareImage("com.google.android.youtube", mediaPath);
		}else{
			shareVideo("com.google.android.youtube", mediaPath);
		}
	}

	/**
	 * Works only while playing. A pause makes the controls visible again, whatever state they were
	 * left in.
	 */
	private void toggleController() {
		if (playing) {
			if (controllerLayout.getVisibility() != View.VISIBLE)
				controllerLayout.setVisibility(View.VISIBLE);
			else
				controllerLayout.setVisibility(View.GONE);
		}
	}

	private void onPlayClicked() {
		togglePlayback();
	}

	/**
	 * Expanded mode hides the gallery bar and the separator to give the media more room; tapping
	 * again restores both.
	 */
	private void toggleSize() {
		if (expanded) {
			expanded = false;
			sizeIcon.setImageResource(R.drawable.ic_stretch);
			separator.setVisibility(View.VISIBLE);
			galleryBar.setVisibility(View.VISIBLE);
		} else {
			expanded = true;
			sizeIcon.setImageResource(R.drawable.ic_shink);
			separator.setVisibility(View.GONE);
			galleryBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the video view through ReadyToPlayListener.
	 */
	@Override
	public void onReadyToPlay() {
		prepared = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;

			case R.id.rlImageGplus:
				shareToGooglePlus(mediaType);
				break;

			case R.id.rlImageTwitter:
				shareToTwitter(mediaType);
				break;

			case R.id.rlImageFacebook:
				shareToFacebook(mediaType);
				break;

			case R.id.rlImageYoutube:
				shareToYoutube(mediaType);
				break;

			case R.id.rlImageInsta:
				shareToInstagram(mediaType);
				break;

			case R.id.rlImagePinterest:
				shareToPinterest(mediaType);
				break;


			case R.id.imgvController:
				toggleController();
				break;

			case R.id.rlPlay:
				onPlayClicked();
				break;

			case R.id.rlSize:
				toggleSize();
				break;

			// Hides the center button even when togglePlayback did nothing because the player was
			// not yet ready.
			case R.id.imgvPlayCenter:
				togglePlayback();
				playCenterView.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wns);

		initViews();
	}

	/**
	 * Only type 1001 releases the player and the video view; images hold neither.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaType==1001){
			releasePlayer();
			if (videoView != null) {
				videoView.release();
			}
		}
	}

	/**
	 * The GL view is paused together with the playback. onResume resumes only the view, so the
	 * video stays paused until the user taps play.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null)
			videoView.onPause();

		if(playing) pausePlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView != null)
			videoView.onResume();
	}
}
