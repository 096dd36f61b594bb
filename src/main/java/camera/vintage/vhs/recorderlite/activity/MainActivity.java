/*
 * Runs the camera screen: a GL preview that applies vintage effects, photo capture, video
 * recording with optional audio, and interstitial ads shown after a recording is saved. onResume
 * disables the buttons and opens the camera asynchronously; CameraController then calls
 * onCameraOpened or onCameraFailed, and the preview delivers captured frames to onPictureTaken.
 * Recording goes through checkPermissionAndRecord, then toggleRecording, which calls
 * startRecording or stopRecording; a timer Runnable on handler tracks seconds in between. Settings
 * are read from one SharedPreferences file in initPreview and persisted through prefsEditor on
 * camera switch and rating choices. onPause stops any active recording before releasing the
 * camera.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.CameraPreviewGLSV;
import camera.vintage.vhs.recorderlite.CameraCallback;
import camera.vintage.vhs.recorderlite.CameraController;
import camera.vintage.vhs.recorderlite.CameraStateListener;
import camera.vintage.vhs.recorderlite.AdConfig;
import camera.vintage.vhs.recorderlite.CameraConfig;
import camera.vintage.vhs.recorderlite.RenderSettings;
import camera.vintage.vhs.recorderlite.VideoConfig;
import camera.vintage.vhs.recorderlite.VintageEffect;
import camera.vintage.vhs.recorderlite.SoundPlayer;
import camera.vintage.vhs.recorderlite.encoder.AudioRecorder;
import camera.vintage.vhs.recorderlite.encoder.RecordCallback;
import camera.vintage.vhs.recorderlite.encoder.VideoEncoder;
import camera.vintage.vhs.recorderlite.encoder.VideoRecorder;
import camera.vintage.vhs.recorderlite.customview.DrawingView;
import camera.vintage.vhs.recorderlite.customview.LimitDialog;
import camera.vintage.vhs.recorderlite.customview.RatingDialog;
import camera.vintage.vhs.recorderlite.customview.RatingListener;
import camera.vintage.vhs.recorderlite.customview.TextViewBold;
import camera.vintage.vhs.recorderlite.utils.BitmapUtils;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;
import camera.vintage.vhs.recorderlite.utils.StoragePaths;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener,
		RatingListener, CameraCallback,
		CameraStateListener {

	/**
	 * Echoed back in onRequestPermissionsResult, where it identifies the audio permission request.
	 */
	private static final int REQUEST_RECORD_AUDIO = 2222;

	CameraPreviewGLSV cameraPreview;
	private CameraController cameraController;
	RelativeLayout previewLayout;
	FrameLayout previewFrame;	
	private DrawingView drawingView;

	// buttons and background
	private ImageView recordingIcon;
	private ImageView shootButton, recordButton,
			settingButton, flashButton, switchButton, galleryButton;
	TextViewBold timerText, upgradeText;
	int startX, startY, lastX, lastY, offsetX, offsetY;
	private Animation blinkAnimation;

	// timer
	Handler handler;
	int recordSeconds;

	// preview layout, measured by PreviewLayoutTask
	int layoutWidth, layoutHeight, frameWidth, frameHeight, previewHeight, previewWidth;

	// camera
	private CameraConfig cameraConfig;
	/**
	 * recording is the single flag that toggleRecording, onPause and showExitDialog check to
	 * decide whether a capture must be stopped.
	 */
	private boolean isBackCamera, previewReady, recording, flashOn,
			recordingStop;
	private RenderSettings renderSettings;
	Rect focusArea;

	// record video
	private VideoRecorder recorder;
	private String currentVideoPath;
	/**
	 * One callback object is shared by the video encoder and the audio recorder created in
	 * startRecording.
	 */
	private final RecordCallback recordListener = new RecorderCallback(this);

	// preference
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	SoundPlayer soundPlayer;

	// ads
	boolean adsEnabled, adShowing = false;
	AdConfig adConfig = AdConfig.getInstance();
	/**
	 * Selects the next interstitial source: 6 uses fbAd, 8 uses interstitialAd; showInterstitial
	 * flips between them when a per-source limit is reached.
	 */
	private int adState = 6;
	private InterstitialAd interstitialAd;
	private com.facebook.ads.InterstitialAd fbAd;
	/**
	 * Reset to 0 whenever either interstitial is shown.
	 */
	int interstitialCount;
	private int fbAdCount, interstitialTotal;

	// upgrade
	private View.OnTouchListener upgradeTouchListener;

	// rating
	RatingDialog ratingDialog;

	private Runnable timerTask = new RecordTimer(this);
	{
		// Instance initializer, so the listener exists before onCreate wires it to upgradeText.
		upgradeTouchListener = new UpgradeTouchListener(this);
	}

	/**
	 * Fetch AdsConfig via web service
	 */
	private void fetchAdsConfig(String urlStr) {		
		// The fetch runs on a new thread, so this returns before AdConfig is updated.
		new Thread(new AdsConfigLoader(this, urlStr)).start();
	}

	/**
	 * Stop the recording
	 */
	void stopRecording(boolean success) {
		// Stopping always clears the flag, the timer text and the pending tick, whether or not the
		// capture succeeded.
		recording = false;
		timerText.setText("");
		// reset timer
		handler.removeCallbacks(timerTask);
		recordSeconds = 0;
		// On success the file is finalized and handed to the media scanner so it appears in
		// galleries, and an interstitial may follow; on failure the partial file at
		// currentVideoPath is deleted.
		if (success) {
			File video = new File(recorder.getOutputPath());
			if (recorder != null) {
				recorder.stop();
				recorder = null;
			}			
			MediaUtils.scanMediaFile(video, this);
			showToast(this, "Video has been saved!");
			if (adsEnabled) {
				showInterstitial();
			}
		} else {
			MediaUtils.deleteFile(currentVideoPath);
			recorder = null;
			showToast(
					this,
					"This device only support the TV size (640x480) for vintage video!"
							+ " \n "
							+ "Please change your settings!");
		}
		// The blinking indicator and second sound are handled on both paths, so the UI always
		// returns to idle.
		blinkAnimation.cancel();
		recordingIcon.setAnimation(null);
		soundPlayer.playSecondSound();
		recordingIcon.setVisibility(View.INVISIBLE);
	}

	// init camera, camera preview, set button listeners
	private void initPreview() {
				
		MediaUtils.setFullscreen(this, false);

		renderSettings = RenderSettings.getInstance();
		// Sound defaults to on when the key was never written.
		if (prefs.getBoolean("sound", true)) {
			renderSettings.setEnabled(true);
		} else {
			renderSettings.setEnabled(false);
		}
		// With "output" unset or false the value is 43, which later makes onPictureTaken scale
		// photos to 640x480.
		if (prefs.getBoolean("output", false)) {
			renderSettings.setValue(169);
		} else {
			renderSettings.setValue(43);
		}

		VintageEffect vintageEffects = VintageEffect.getInstance(this);
		if (prefs.getBoolean("vignette", true)) {
			vintageEffects.enableVignette();
		}
		if (prefs.getBoolean("grain", true)) {
			vintageEffects.enableGrain();
		}
		if (prefs.getBoolean("screen", false)) {
			vintageEffects.enableScreen();
		}
		if (prefs.getBoolean("lightleak", false)) {
			vintageEffects.enableLightLeak();
		}
		if (prefs.getBoolean("edgelead", false)) {
			vintageEffects.enableEdgeLead();
		}

		previewLayout = (RelativeLayout) findViewById(R.id.rlPreview);
		previewFrame = (FrameLayout) findViewById(R.id.flPreview);

		galleryButton = (ImageView) findViewById(R.id.btnGallery);
		settingButton = (ImageView) findViewById(R.id.btnSetting);
		switchButton = (ImageView) findViewById(R.id.btnSwitch);
		flashButton = (ImageView) findViewById(R.id.btnFlash);
		shootButton = (ImageView) findViewById(R.id.imgvShoot);
		recordButton = (ImageView) findViewById(R.id.imgvRecord);

		galleryButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		shootButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		drawingView = (DrawingView) findViewById(R.id.drawing_surface);
		cameraConfig = CameraConfig.getInstance();
		// Camera id comes from the "which" key (default 0) and is given to both the config and the
		// controller, so they start on the same camera.
		cameraConfig.setCameraId(prefs.getInt("which", 0));
		cameraController = new CameraController(this, cameraConfig);
		cameraController.setListener(this);// camera opened event
		cameraController.setOrientation(prefs.getInt("which", 0));
		// Orientation 0 marks the back camera; any other value leaves isBackCamera false.
		if (cameraController.getOrientation() == 0) {
			isBackCamera = true;
		}

		// init timer
		handler = new Handler();
		timerText = (TextViewBold) findViewById(R.id.tvCurrentTimeRecord);
		
		cameraPreview = (CameraPreviewGLSV) findViewById(R.id.my_camera_preview);
		cameraPreview.setObserver(cameraController);
		
		SurfaceHolder holder = cameraPreview.getHolder();
		holder.addCallback(cameraController);
		
		// Below API 11 the surface needs the push-buffers type for camera preview.
		if (Build.VERSION.SDK_INT < 11) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Posted so the task runs after previewLayout has been laid out.
		previewLayout.post(new PreviewLayoutTask(this));

		recordingIcon = (ImageView) findViewById(R.id.imgvRecording);
		soundPlayer = new SoundPlayer(this);
		ratingDialog = new RatingDialog(this);
		ratingDialog.setListener(this);
		
		new Thread(new StartupTask(this)).start();		        
	    // The fetch runs on its own thread, so the values read just below are whatever AdConfig
	    // already holds at this point.
	    // the ads.config.url setting points the fetch at another server, such as a local stand-in
	    fetchAdsConfig(System.getProperty("ads.config.url", "http://ads.example/apps.asmx/AppGetAdsConfig"));//fetching      
	    Log.d("ADS", adConfig.showAds + "-" + adConfig.admobLimit + "-" + adConfig.facebookLimit);
	    adsEnabled = (adConfig.showAds == 1);
		// adsEnabled reflects AdConfig as it stood before the fetch above finishes, so a fresh
		// config takes effect only on a later launch of this method.
		if(adsEnabled == true){
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			
			// Both ad sources start loading here so one may be ready when the first recording is
			// saved.
			loadInterstitial();
			interstitialAd.setAdListener(new AdMobListener(this));				
			loadFbAd();
		}		
		upgradeText = (TextViewBold) findViewById(R.id.tvUpgrade);
		
		upgradeText.setOnTouchListener(upgradeTouchListener);					
		blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.twinkling);
	}

	/**
	 * Switch camera
	 */
	private void switchCamera() {
		// With a single camera nothing changes except a toast; otherwise the id toggles between 0
		// and 1, drawing is disabled on the front camera, the choice is saved under "which", and
		// the controller restarts with it.
		if (cameraController.getCameraCount() > 1) {
			if (isBackCamera) {
				cameraController.setOrientation(1);
				cameraConfig.setCameraId(1);
				isBackCamera = false;
				cameraPreview.setDrawingEnabled(false);
			} else {
				cameraController.setOrientation(0);
				cameraConfig.setCameraId(0);
				isBackCamera = true;
				cameraPreview.setDrawingEnabled(true);
			}
			prefsEditor.putInt("which", cameraController.getOrientation())
					.apply();
			cameraController.restart();
		} else {
			Toast.makeText(this, "Not Supported", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Turn flash on or off
	 */
	private void toggleFlash() {
		// Camera.setParameters throws on a rejected flash mode; the catch then forces the icon and
		// flag to "off" so they match the camera.
		try {
			Camera.Parameters p = cameraController.getCamera().getParameters();

			if (!flashOn) {
				flashButton.setImageResource(R.drawable.ic_flash);
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				flashOn = true;
			} else {
				flashButton.setImageResource(R.drawable.ic_no_flash);
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				flashOn = false;
			}
			cameraController.getCamera().setParameters(p);
		} catch (Exception e) {
			flashButton.setImageResource(R.drawable.ic_no_flash);
			flashOn = false;
			Toast.makeText(this, "Not Supported", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// take photo
	private void takePhoto() {
		soundPlayer.playKeySound();
		// Only raises a static flag; the preview, which has this activity as its take-picture
		// listener, later delivers the frame to onPictureTaken.
		CameraPreviewGLSV.captureRequested = true;
	}

	// start/stop recording
	private void toggleRecording() {
		if (recording) {
			stopRecording(true);
		} else {
			startRecording();
		}
	}
	
	/**
	 * On Android M/up, check if the recording permission is granted before
	 * recording.
	 */
	private void checkPermissionAndRecord() {
		// Before Android M the permission is granted at install, so recording starts directly; on
		// M and up a missing grant defers recording to onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.RECORD_AUDIO },
						REQUEST_RECORD_AUDIO);
			} else {
				toggleRecording();
			}
		} else {
			toggleRecording();
		}
	}

	/**
	 * Enable the buttons, flash, switch camera.
	 */
	final void enableButtons() {
		if (flashButton != null)
			flashButton.setEnabled(true);

		if (switchButton != null)
			switchButton.setEnabled(true);
		if (settingButton != null)
			settingButton.setEnabled(true);
		if (galleryButton != null)
			galleryButton.setEnabled(true);		
		if (shootButton != null)
			shootButton.setEnabled(true);
		if (recordButton != null)
			recordButton.setEnabled(true);
	}

	/**
	 * Disable function buttons when resuming the activity.
	 */
	private void disableButtons() {
		if (flashButton != null)
			flashButton.setEnabled(false);
		if (switchButton != null)
			switchButton.setEnabled(false);
		if (settingButton != null)
			settingButton.setEnabled(false);
		if (galleryButton != null)
			galleryButton.setEnabled(false);		
		if (shootButton != null)
			shootButton.setEnabled(false);
		if (recordButton != null)
			recordButton.setEnabled(false);
	}

	// start recording
	private void startRecording() {
		// The flag is set before the recorder check, so a second start while a recorder exists
		// only sets the flag again.
		recording = true;
		if (recorder == null) {
			soundPlayer.playFirstSound();						
			// Blocks the calling thread for half a second after the start sound plays.
			SystemClock.sleep(500);

			recordSeconds = 0;
			timerText.setText("00:00");
			VideoConfig videoConfig = VideoConfig.getInstance();
			// The first timer tick is posted 100 ms after start, while the label already reads
			// 00:00.
			handler.postDelayed(timerTask, 100);

			currentVideoPath = StoragePaths.videoDir
					+ "vintage_" + MediaUtils.getCurrentTimestamp() + ".mp4";
			try {
				// The encoder and audio recorder are not kept in fields here; they are built with
				// recorder and recordListener, and audio is added only when sound is enabled in
				// renderSettings.
				recorder = new VideoRecorder(currentVideoPath);
				new VideoEncoder(recorder,
						recordListener, videoConfig.getWidth(),
						videoConfig.getHeight());
				if (renderSettings.isEnabled()) {
					new AudioRecorder(recorder,
							recordListener);
				}
				if (recorder != null) {					
					recorder.prepare();
					recorder.start();
					recordingIcon.setVisibility(View.VISIBLE);
					recordingIcon.setAnimation(blinkAnimation);
					blinkAnimation.start();
				}
			} catch (IOException | NullPointerException e) {
				Log.e("START RECORD", "startCapture:", e);
				stopRecording(false);
			}
		}
	}

	final void showExitDialog() {
		// Any running capture is finished and saved before the limit dialog appears.
		if (recording) {
			recording = false;
			stopRecording(true);
		}
				
		LimitDialog limitDialog = new LimitDialog(this);
		limitDialog.show();
		limitDialog.setListener(new RateDialogClickHandler(this, limitDialog));		
	}

	final void showInterstitial() {
		// Example with facebookLimit 2: two successful fbAd shows take fbAdCount to 2, state
		// becomes 8 and the count resets; interstitialAd is then used until admobLimit shows. An
		// ad that is not loaded is skipped, leaving counts and state unchanged.
		if (adState == 6) {			
			if (fbAd.isAdLoaded()) {
				fbAd.show();
				interstitialCount = 0;
				fbAdCount += 1;
				if (fbAdCount == adConfig.facebookLimit) {
					adState = 8;
					fbAdCount = 0;
				}
			}
		} else if (adState == 8) {			
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
				interstitialCount = 0;
				interstitialTotal += 1;
				if (interstitialTotal == adConfig.admobLimit) {
					adState = 6;
					interstitialTotal = 0;
				}
			}
		}
	}

	final void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitialAd.loadAd(adRequest);
	}

	final void loadFbAd() {
		// The ad object and its listener are created once; each call after that only requests a
		// new ad.
		if (fbAd == null) {
			fbAd = new com.facebook.ads.InterstitialAd(this,
					"YOUR_PLACEMENT_ID");
			fbAd.setAdListener(new FacebookAdListener(this));
		}
		fbAd.loadAd();
	}

	@Override
	public void onCameraOpened() {
		// Preview wiring happens only once the camera is open, which is why buttons start disabled
		// in onResume.
		previewReady = true;
		cameraPreview.setListener(cameraController);	
		cameraPreview.setDrawingView(drawingView);
		if (cameraController.getOrientation() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			cameraPreview.setDrawingEnabled(false);
		}

		cameraPreview.setTakePictureListener(this);

		// run after 200 ms
		handler.postDelayed(new RecordStopper(this), 200);
	}

	public void showToast(Context ctx, String text) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater
				.inflate(R.layout.toast_layout, null);
		TextViewBold tv = (TextViewBold) v.findViewById(R.id.tvToast);
		tv.setText(text);
		Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_LONG);
		// The x offset is minus the width of the button panel, moving the toast left by that width
		// from the centre.
		toast.setGravity(Gravity.CENTER,
				0 - (findViewById(R.id.rlButtonFunc).getWidth()), 0);
		toast.setView(v);
		toast.show();
	}

	@Override
	public void onPictureTaken(Bitmap bitmap) {		
		
		// The captured bitmap is flipped with mode 1, then rotated 180 degrees, before any other
		// processing.
		Bitmap newBitmap = BitmapUtils.rotate(
				BitmapUtils.flip(bitmap, 1), 180.0f);
		
		// The watermark point is two thirds across and 10 px above the bottom; for 1920x1080 that
		// is (1280, 1070), with 360 as the last argument.
		Bitmap watermarkedBitmap = MediaUtils.drawTextOnBitmap(this, newBitmap,
				"Created by Sample Studio", new Point(newBitmap.getWidth() / 3 * 2,
						newBitmap.getHeight() - 10), -1, 200, 40, false,
				newBitmap.getHeight() / 3);
		final String path = StoragePaths.imageDir
				+ "vintage_" + MediaUtils.getCurrentTimestamp() + ".png";
		// Value 43 forces a 640x480 output regardless of the source size; any other value saves
		// the watermarked bitmap as is.
		if (renderSettings.getValue() == 43) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(watermarkedBitmap,
					640, 480, false);
			if (scaledBitmap != null) {								
				MediaUtils.saveBitmap(path, scaledBitmap);
			}
		} else {			
			MediaUtils.saveBitmap(path,
					watermarkedBitmap);
		}
		// The scanner is told about the new file before the bitmap is recycled; the notifier goes
		// through runOnUiThread so its UI work happens on the main thread whichever thread calls
		// this.
		MediaUtils.scanMediaFile(new File(path), this);
		watermarkedBitmap.recycle();
		runOnUiThread(new PhotoSavedNotifier(this));
	}

	@Override
	public void onCameraFailed() {
		// Marks the preview unusable; the dialog's OK button is handled by MainExitListener.
		previewReady = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Failed");
		builder.setMessage("Fail to connect to camera");
		builder.setPositiveButton("OK", new MainExitListener(this));
		builder.show();
	}

	@Override
	public void onLater() {
	  
		// All three rating choices reset rating_count to 0 and store a distinct rating_status: 0
		// for later, 1 for no, 2 for rate.
		prefsEditor.putInt("rating_count", 0).apply();
		prefsEditor.putInt("rating_status", 0).apply();
		if (ratingDialog != null) {
			ratingDialog.dismiss();
		}
	}

	@Override
	public void onNo() {
	  
		prefsEditor.putInt("rating_count", 0).apply();
		prefsEditor.putInt("rating_status", 1).apply();
		if (ratingDialog != null) {
			ratingDialog.dismiss();
		}
	}

	@Override
	public void onRate() {
		
		prefsEditor.putInt("rating_count", 0)
				.apply();
		prefsEditor.putInt("rating_status", 2)
				.apply();
		if (ratingDialog != null) {
			ratingDialog.dismiss();
		}
		// NEW_TASK is added and a market: URI opens the store listing for this package.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri
				.parse("market://details?id=camera.vintage.vhs.recorder"));
		startActivity(intent);
	}

	/**
	 * The actual click handler method
	 * 
	 * @param v
	 *            The View interacted with
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {		
		case R.id.btnGallery:
			// The flash icon and flag are reset before leaving, because onPause releases the
			// camera and the torch does not survive that.
			if (flashOn) {
				flashButton.setImageResource(R.drawable.ic_no_flash);
				flashOn = false;
			}
			startActivity(new Intent(MainActivity.this, GalleryActivity.class));
			break;
		case R.id.btnSetting:
			if (flashOn) {
				flashButton.setImageResource(R.drawable.ic_no_flash);
				flashOn = false;
			}
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
			break;
		case R.id.btnSwitch:
			switchCamera();
			break;
		case R.id.btnFlash:
			toggleFlash();
			break;
		case R.id.imgvShoot:
			takePhoto();
			break;
		case R.id.imgvRecord:
			checkPermissionAndRecord();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Both media folders are created up front, since recording and photo saving write straight
		// into them.
		File imageFolder = new File(StoragePaths.imageDir);
			
		if (!imageFolder.exists()) {  
			imageFolder.mkdirs();
		}

		File videoFolder = new File(StoragePaths.videoDir);
		
		if (!videoFolder.exists()) {
			videoFolder.mkdirs();
		}
						
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0; emulator builds are accepted by fingerprint or model.
		boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
						&& (Build.FINGERPRINT.startsWith("generic")
								|| Build.FINGERPRINT.startsWith("unknown")
								|| Build.MODEL.contains("google_sdk")
								|| Build.MODEL.contains("Emulator")
								|| Build.MODEL.contains("Android SDK built for x86")));

		// An unsupported device only gets a toast; setup continues regardless.
		if (!supportsEs2) {
			Toast.makeText(this, "This device does not support!",
					Toast.LENGTH_SHORT).show();
		}
	
		setContentView(R.layout.activity_main);
		// prefs must exist before initPreview, which reads every setting from it.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		initPreview();		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraPreview.release();
		soundPlayer.release();
	}

	@Override
	protected void onPause() {
		
		// Recording is stopped and saved before the camera is released, so the encoder does not
		// outlive the camera.
		if (recording) {
			recording = false;
			stopRecording(true);
		}
		if (cameraController != null) {
			cameraController.release();
		}
		super.onPause();
		// Screen-on is set in onResume and cleared here, so it holds only while the activity is in
		// the foreground.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_RECORD_AUDIO: {
			// Check if the only required permission has been granted
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Record audio permission has been granted, start recording
				toggleRecording();
			}
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Buttons stay disabled while openAsync runs; the camera callbacks decide what happens
		// once it opens or fails.
		disableButtons();
		cameraController.openAsync();
	}
}
