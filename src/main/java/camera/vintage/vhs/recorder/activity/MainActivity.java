/*
 * Runs the camera screen. On create it loads saved settings into the shared DeviceConfig,
 * FilterChain and OrientationData singletons and wires the GL preview to a CameraHolder. Every
 * capture button stays disabled from onResume until the holder calls onCameraReady. A shutter tap
 * only raises a flag on the preview, which later hands a bitmap to onPictureTaken to be flipped,
 * possibly watermarked, saved and passed to PhotoSavedRunnable. The record button toggles between
 * startRecording and stopRecording, which share the recording flag, videoRecorder, outputPath and
 * a 100 ms timer that caps free-tier length; both photos and videos end in openWatchAndShare,
 * sometimes after an interstitial ad.
 */
package camera.vintage.vhs.recorder.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import common.app.util.storage.AppUtils;

import core.vhs.camera.engine.FilterChain;
import core.vhs.camera.engine.SizeConfig;
import core.vhs.camera.engine.SoundHelper;
import core.vhs.camera.engine.OrientationData;
import core.vhs.camera.engine.CameraHolder;
import core.vhs.camera.engine.DeviceConfig;
import core.vhs.camera.engine.PreviewRenderer;
import core.vhs.camera.engine.ui.LayoutReadyRunnable;
import core.vhs.camera.engine.ui.BackgroundInitRunnable;
import core.vhs.camera.engine.ui.PremiumPromptListener;
import core.vhs.camera.engine.ads.AdManager;
import core.vhs.camera.engine.ads.AdListener;
import core.vhs.camera.engine.dialog.UpgradeDialog;
import core.vhs.camera.engine.recording.AudioEncoder;
import core.vhs.camera.engine.recording.RecorderListener;
import core.vhs.camera.engine.recording.VideoEncoder;
import core.vhs.camera.engine.recording.VideoRecorder;
import core.vhs.camera.engine.billing.SkuStore;
import core.vhs.camera.engine.billing.ShopFragment;

import camera.vintage.vhs.recorder.CameraPreviewGLSV;
import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorder.VintageApplication;
import camera.vintage.vhs.recorder.customview.DrawingView;
import camera.vintage.vhs.recorder.customview.TextViewBold;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CameraPreviewGLSV.PictureCallback, CameraHolder.CameraStateListener {
    //Views
    public ImageView flashButton;
    public ImageView switchButton;
    public ImageView shootButton;
    public ImageView recordButton;
    public ImageView galleryButton;
    public ImageView settingButton;
    public TextViewBold upgradeText;
    public FrameLayout previewFrame;
    public RelativeLayout previewLayout;
    public DrawingView drawingView;

    //Flag
    public boolean flashOn;
    /**
     * True from the start of startRecording until stopRecording; the timer, onPause and the record
     * toggle all test it before stopping.
     */
    public boolean recording;
    /**
     * True when the selected camera id is 0; the switch button flips it together with the id.
     */
    public boolean frontCamera;
    public int layoutWidth;
    public int layoutHeight;
    public int previewWidth;
    public int previewHeight;
    public int previewOffsetX;
    public int previewOffsetY;

    //Classes
    public OrientationData cameraConfig;
    public CameraHolder cameraController;
    public VideoRecorder videoRecorder;
    public CameraPreviewGLSV cameraPreview;
    public DeviceConfig settings;
    public TextViewBold recordLabel;
    public TextViewBold timeText;
    public ImageView recordingIndicator;
    public Animation twinkleAnimation;
    public SharedPreferences prefs;
    public SoundHelper soundHelper;
    public SharedPreferences.Editor prefsEditor;

    //Variable
    public String outputPath;
    /**
     * Number of 100 ms timer ticks since recording began, so ten ticks make one second; it is
     * reset to zero on both start and stop.
     */
    public int elapsedTicks;
    public Handler handler;
    /**
     * Bounds of the upgrade label in its parent's coordinates, taken on touch-down so later moves
     * can tell whether the finger has left the label.
     */
    public Rect touchBounds;
    /**
     * Stays true only while a press that began on the upgrade label has not moved off it; a
     * release opens the shop only in that state.
     */
    public boolean touching = false;

    /**
     * Runs on the main handler every 100 ms while recording, adds one tick and redraws the
     * elapsed-time label.
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            String message;
            elapsedTicks += 1;
            // Whole seconds come from integer division, so for example 37215 ticks give 3721 s,
            // which is 62 min 1 s and then 1 h 2 min 1 s, shown as "01:02:01"; 754 ticks give 75
            // s, shown as "01:15".
            int totalSeconds = elapsedTicks / 10;
            int seconds = totalSeconds;
            int hours = 0;
            int minutes = 0;
            if (totalSeconds >= 60) {
                minutes = totalSeconds / 60;
                seconds = totalSeconds % 60;
                if (minutes >= 60) {
                    hours = minutes / 60;
                    minutes %= 60;
                }
            }
            if (hours > 0) {
                message = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                message = String.format("%02d:%02d", minutes, seconds);
            }
            timeText.setText(message);

            //stop if take over maximum recording time
            if (!SkuStore.getInstance(MainActivity.this).prefs.getBoolean("sku_limitless", false) && !SkuStore.getInstance(MainActivity.this).prefs.getBoolean("sku_premium", false) && totalSeconds > VintageApplication.maxFreeRecordSeconds) {
                if (recording) {
                    recording = false;
                    stopRecording(true, false);
                }

                UpgradeDialog upgradeDialog = new UpgradeDialog(MainActivity.this);
                if (upgradeDialog.dialog != null) {
                    Activity dialogActivity = upgradeDialog.activity;
                    if (dialogActivity != null && !dialogActivity.isFinishing()) {
                        upgradeDialog.dialog.show();
                    }
                }
                upgradeDialog.listener = new PremiumPromptListener(MainActivity.this, upgradeDialog);
                // Returning without reposting is what stops the timer after the limit is hit.
                return;
            }
            // Reposting itself keeps the ticks going until stopRecording removes the pending
            // callback.
            handler.postDelayed(this, 100);
        }
    };
    /**
     * Listener given to both encoders; it overrides nothing, so only the adapter's own callbacks
     * apply.
     */
    public final RecorderListener.Adapter recorderListenerAdapter = new RecorderListener.Adapter() {
    };
    /**
     * Gives the upgrade label button-like feedback: it whitens on press, loses that colour when
     * released or dragged off, and opens the shop only when the press is released without leaving
     * the label.
     */
    public View.OnTouchListener upgradeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            // The raw action codes are the MotionEvent constants: 0 is ACTION_DOWN, 1 is ACTION_UP
            // and 2 is ACTION_MOVE.
            if (action != 0) {
                if (action != 1) {
                    if (action == 2) {
                        // The event coordinates are relative to the view, so adding its left and
                        // top puts them in the same parent coordinates as touchBounds.
                        if (!touchBounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            upgradeText.setTextColor(getResources().getColor(R.color.color_text));
                            touching = false;
                        }
                    }
                } else {
                    upgradeText.setTextColor(getResources().getColor(R.color.color_text));
                    if (touching) {
                        touching = false;
                        MainActivity.showShopFragment(MainActivity.this);
                    }
                }
            } else {
                upgradeText.setTextColor(getResources().getColor(R.color.white));
                touching = true;
                touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            }
            // Consuming every event keeps the move and up events of the gesture coming to this
            // listener.
            return true;
        }
    };

    /**
     * Shows message in the custom toast_layout for a long duration instead of the platform toast
     * style.
     */
    public void showCustomToast(Context context, String message) {
        View inflate = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.toast_layout, null);
        ((TextViewBold) inflate.findViewById(R.id.tvToast)).setText(message);
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        // Gravity 17 is Gravity.CENTER; the negative x offset, equal to the button panel's width,
        // shifts the toast left of centre.
        toast.setGravity(17, 0 - this.findViewById(R.id.rlButtonFunc).getWidth(), 0);
        toast.setView(inflate);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        // Both the photo and the video folder are created up front, because the save paths built
        // later assume they exist.
        File photoDirectory = new File(AppUtils.getPhotoDirectory((Context) this));
        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }
        File videoDirectory = new File(AppUtils.getVideoDirectory(this));
        if (!videoDirectory.exists()) {
            videoDirectory.mkdirs();
        }

        // Check GLES version
        boolean supportsEs2 = ((ActivityManager) getSystemService("activity"))
                .getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;

        // A device reporting no OpenGL ES 2.0 only gets a warning and setup goes on; emulator
        // builds, matched by fingerprint or model, skip even the warning.
        if (!supportsEs2
                && !Build.FINGERPRINT.startsWith("generic")
                && !Build.FINGERPRINT.startsWith("unknown")
                && !Build.MODEL.contains("google_sdk")
                && !Build.MODEL.contains("Emulator")
                && !Build.MODEL.contains("Android SDK built for x86")) {
            Toast.makeText(this, "This device does not support!", Toast.LENGTH_SHORT).show();
        }

        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // === Device Config & Preferences ===
        settings = DeviceConfig.getInstance();
        // Sound defaults to on, while the "output" setting picks between the two aspect codes, 169
        // or 43; onPictureTaken checks for 43 to shrink photos to 640x480.
        settings.soundEnabled = prefs.getBoolean("sound", true); // default TRUE
        settings.aspectRatio = prefs.getBoolean("output", false) ? 169 : 43;

        // === Filter Effects ===
        FilterChain filters = FilterChain.getInstance();
        // Each enabled filter is switched on in the shared FilterChain; vignette and grain default
        // to on, and the other three default to off.
        if (prefs.getBoolean("vignette", true)) filters.enableVignette();
        if (prefs.getBoolean("grain", true)) filters.enableGrain();
        if (prefs.getBoolean("screen", false)) filters.enableScreen();
        if (prefs.getBoolean("lightleak", false)) filters.enableLightLeak();
        if (prefs.getBoolean("edgelead", false)) filters.enableEdgeLead();
        filters.vibrationEnabled = prefs.getBoolean("vibration", true);
        // The border setting is stored as a mode number: 1 when on, which is the default, and 0
        // when off.
        filters.borderMode = prefs.getBoolean("border", true) ? 1 : 0;

        // === Init Views ===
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

        // === Camera Config ===
        cameraConfig = OrientationData.getInstance();
        // The saved camera id goes into both the shared OrientationData and the controller, and
        // the switch button later keeps the two in step.
        cameraConfig.cameraId = prefs.getInt("which", 0);
        cameraController = new CameraHolder(cameraConfig);
        cameraController.stateListener = this;
        cameraController.cameraId = prefs.getInt("which", 0);
        frontCamera = (cameraController.cameraId == 0);

        handler = new Handler();

        timeText = (TextViewBold) findViewById(R.id.tvCurrentTimeRecord);
        recordLabel = (TextViewBold) findViewById(R.id.tvRecord);

        cameraPreview = (CameraPreviewGLSV) findViewById(R.id.my_camera_preview);
        // The controller both observes the preview and receives its surface holder callbacks, so
        // surface creation and destruction reach the camera code.
        cameraPreview.setObserver(cameraController);
        cameraPreview.getHolder().addCallback(cameraController);

        // Posting to the layout queue runs LayoutReadyRunnable only after the view has been
        // measured and laid out.
        previewLayout.post(new LayoutReadyRunnable(this));

        recordingIndicator = (ImageView) findViewById(R.id.imgvRecording);
        soundHelper = new SoundHelper(this);

        // === Background Init ===
        new Thread(new BackgroundInitRunnable(this)).start();

        // === Upgrade UI ===
        upgradeText = (TextViewBold) findViewById(R.id.tvUpgrade);
        // The touch listener replaces a plain click handler so the label can change colour while
        // pressed.
        upgradeText.setOnTouchListener(upgradeTouchListener);

        twinkleAnimation = AnimationUtils.loadAnimation(this, R.anim.twinkling);


    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on while the activity is in front; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (flashButton != null) {
            // Buttons are disabled until the camera has opened, and onCameraReady enables them
            // again 200 ms later.
            flashButton.setEnabled(false);
        }
        if (switchButton != null) {
            switchButton.setEnabled(false);
        }
        if (settingButton != null) {
            settingButton.setEnabled(false);
        }
        if (galleryButton != null) {
            galleryButton.setEnabled(false);
        }
        if (shootButton != null) {
            shootButton.setEnabled(false);
        }
        if (recordButton != null) {
            recordButton.setEnabled(false);
        }
        // A new open task starts only when none is set, so returning to the screen does not begin
        // a second open.
        if (cameraController.openTask == null) {
            cameraController.openTask = cameraController.new OpenCameraTask(null);
            cameraController.openTask.execute();
        }
    }

    @Override
    public void onPause() {
        // A take in progress is saved, with the ad path allowed, before the camera is released.
        if (recording) {
            recording = false;
            stopRecording(true, true);
        }
        if (cameraController != null) {
            // The camera is released before super.onPause so it is handed back while the activity
            // is leaving the foreground.
            cameraController.releaseCamera();
        }
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
        // Frees the GL resources the preview created: the shader program, the renderer's frame
        // buffer, the surface texture and the texture id.
        PreviewRenderer previewRenderer = cameraPreview.previewRenderer;
        if (previewRenderer != null) {
            int programId = previewRenderer.programId;
            if (programId >= 0) {
                GLES20.glDeleteProgram(programId);
            }
            // -1 marks the program as deleted, so the programId >= 0 test skips it on any later
            // cleanup.
            previewRenderer.programId = -1;
            previewRenderer.frameBuffer.release();
            cameraPreview.previewRenderer = null;
        }
        SurfaceTexture surfaceTexture = cameraPreview.surfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            cameraPreview.surfaceTexture = null;
        }
        GLES20.glDeleteTextures(1, new int[]{cameraPreview.textureId}, 0);
    }



    @Override
    public void onCameraReady() {
        // Connects the opened camera to the preview, its drawing overlay and the picture callback;
        // camera id 1 runs with the overlay turned off.
        cameraPreview.setListener(cameraController);
        cameraPreview.setDrawingView(drawingView);
        if (cameraController.cameraId == 1) {
            cameraPreview.setDrawingViewSet(false);
        }
        cameraPreview.setTakePictureListener(this);

        // The controls are turned back on after a 200 ms delay, not at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (flashButton != null) {
                    flashButton.setEnabled(true);
                }
                if (switchButton != null) {
                    switchButton.setEnabled(true);
                }
                if (settingButton != null) {
                    settingButton.setEnabled(true);
                }
                if (galleryButton != null) {
                    galleryButton.setEnabled(true);
                }
                if (shootButton != null) {
                    shootButton.setEnabled(true);
                }
                if (recordButton != null) {
                    recordButton.setEnabled(true);
                }
            }
        }, 200);


    }

    @Override
    public void onCameraError() {
        // Shows a blocking error when the camera cannot be opened.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Failed");
        builder.setMessage("Fail to connect to camera");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK closes every activity in this task, because the app has no use without a
                // camera.
                MainActivity.this.finishAffinity();
            }
        });

        // The dialog is skipped when the activity is already finishing, so it is never shown on a
        // window that is going away.
        if (!this.isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFlash:
                try {
                    // Flash changes go through the camera parameters, and any failure, such as a
                    // mode the camera rejects, resets the icon and flag to off and shows "Not
                    // Supported".
                    Camera.Parameters params = cameraController.camera.getParameters();

                    if (!flashOn) {
                        flashButton.setImageResource(R.drawable.ic_flash);
                        params.setFlashMode("torch");
                        flashOn = true;
                    } else {
                        flashButton.setImageResource(R.drawable.ic_no_flash);
                        params.setFlashMode("off");
                        flashOn = false;
                    }

                    cameraController.camera.setParameters(params);

                } catch (Exception e) {
                    // On failure the state falls back to off, so the flag matches the icon.
                    flashButton.setImageResource(R.drawable.ic_no_flash);
                    flashOn = false;
                    Toast.makeText(this, "Not Supported", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnGallery:
                // Leaving for the gallery resets the flag and icon to off, so on return the next
                // tap requests torch mode rather than off.
                if (flashOn) {
                    flashButton.setImageResource(R.drawable.ic_no_flash);
                    flashOn = false;
                }
                startActivity(new Intent(this, GalleryActivity.class));
                break;

            case R.id.btnSetting:
                if (flashOn) {
                    flashButton.setImageResource(R.drawable.ic_no_flash);
                    flashOn = false;
                }
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.btnSwitch:
                // Switching needs at least two cameras; it toggles between ids 0 and 1 and changes
                // the drawing overlay setting with the id.
                if (Camera.getNumberOfCameras() > 1) {
                    if (frontCamera) {
                        cameraController.cameraId = 1;
                        cameraConfig.cameraId = 1;
                        frontCamera = false;
                        cameraPreview.setDrawingViewSet(false);
                    } else {
                        cameraController.cameraId = 0;
                        cameraConfig.cameraId = 0;
                        frontCamera = true;
                        cameraPreview.setDrawingViewSet(true);
                    }

                    // The choice is saved under "which", the key onCreate reads, so the next
                    // launch opens the same camera.
                    prefsEditor.putInt("which", cameraController.cameraId).apply();

                    // The current camera is released before the other one is opened; if an open
                    // task is still set, no new open starts.
                    cameraController.releaseCamera();
                    if (cameraController.openTask == null) {
                        cameraController.openTask = cameraController.new OpenCameraTask(null);
                        cameraController.openTask.execute();
                    }
                } else {
                    Toast.makeText(this, "Not Supported", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgvShoot:
                if (soundHelper.soundEnabled) {
                    soundHelper.soundPool.play(soundHelper.shutterSoundId,
                            soundHelper.volume, soundHelper.volume, 1, 0, 1.0f);
                }
                // The picture is taken on the preview side; this static flag asks it to deliver
                // the next frame to onPictureTaken.
                CameraPreviewGLSV.captureRequested = true;
                break;

            case R.id.imgvRecord:
                // From Android M onward, recording audio needs a runtime grant; request code 2222
                // is matched in onRequestPermissionsResult, which starts recording once the grant
                // arrives.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 2222);
                    } else {
                        // Permission granted → start recording
                        startRecording();
                    }
                } else {
                    // Pre-Marshmallow → always allowed
                    startRecording();
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 2222) {

            // Only the first result is checked; a denial does nothing, so the user must tap record
            // again to be asked again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startRecording();

            }
        }
    }

    /**
     * Ends a take and resets the timer and labels. With save, it stops and drops both encoders,
     * registers the file with the media scanner and may show the result; without save, it deletes
     * the partial file. With showAd, the watch screen opens with type 1001, after an interstitial
     * if one is due and neither sku_remove nor sku_premium is owned.
     */
    public final void stopRecording(final boolean save,
                                    final boolean showAd) {
        recording = false;
        timeText.setText("");
        recordLabel.setText("Record");
        // Removing the pending timer callback stops the elapsed-time label from changing once
        // recording ends.
        handler.removeCallbacks(timerTask);
        elapsedTicks = 0;

        if (save) {
            final File outputFile = new File(videoRecorder.outputPath);

            if (videoRecorder != null) {
                RecorderListener videoEncoder = videoRecorder.videoEncoder;
                if (videoEncoder != null) {
                    videoEncoder.stop();
                }
                // Both encoder fields are cleared and then the recorder itself, so a later
                // startRecording passes its videoRecorder null check and builds a fresh one.
                videoRecorder.videoEncoder = null;
                RecorderListener audioEncoder = videoRecorder.audioEncoder;
                if (audioEncoder != null) {
                    audioEncoder.stop();
                }
                videoRecorder.audioEncoder = null;
                videoRecorder = null;
            }

            // The scan makes the new video visible to other apps right away.
            AppUtils.scanFile(outputFile, this);

            showCustomToast(this, "Processing to save video file ... ");
            twinkleAnimation.cancel();
            recordingIndicator.setAnimation(null);
            soundHelper.stopSound();
            recordingIndicator.setVisibility(View.INVISIBLE);

            // When showAd is false, as in the time-limit path, the video is saved but the watch
            // screen is not opened.
            if (showAd) {
                boolean eligible = AppUtils.shouldShowAd(this);
                if (eligible
                        && !SkuStore.getInstance(this).prefs.getBoolean("sku_remove", false)
                        && !SkuStore.getInstance(this).prefs.getBoolean("sku_premium", false)) {
                    // Show full-screen interstitial, then open the video
                    AdManager.getInstance().showInterstitial(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            openWatchAndShare(outputFile.getPath(), 1001);
                        }
                    }, this);
                } else {
                    // User still gets the video – no ad this round
                    openWatchAndShare(outputFile.getPath(), 1001);
                }
            }


        } else {
            // The discard path is reached when encoder setup throws; it removes the partial file
            // and tells the user to switch to the 640x480 size.
            new File(outputPath).delete();

            videoRecorder = null;

            showCustomToast(this, "This device only support the TV size (640x480) for vintage video! \n Please change your settings!");

            twinkleAnimation.cancel();
            recordingIndicator.setAnimation(null);
            soundHelper.stopSound();

            recordingIndicator.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Acts as a toggle: while recording it saves the take and shows it. Otherwise it plays the
     * record sound, pauses the calling thread for 500 ms and starts the timer, then builds a
     * recorder for a timestamped mp4 with a video encoder and, if sound is on, an audio encoder.
     */
    public final void startRecording() {
        // --- Stop if already recording ---
        if (recording) {
            stopRecording(true, true); // save + open watch activity
            return;
        }

        recording = true;

        // An existing recorder means setup is still in place, and no second one is started.
        if (videoRecorder != null) return; // safety check

        // --- Start sound effect ---
        if (soundHelper.soundEnabled) {
            soundHelper.soundPool.play(
                    soundHelper.recordSoundId,
                    soundHelper.volume,
                    soundHelper.volume,
                    1,
                    0,
                    1.0f
            );
        }

        // --- Short pause before recording starts ---
        SystemClock.sleep(500);

        // --- Reset timer & UI ---
        elapsedTicks = 0;
        timeText.setText("00:00");
        recordLabel.setText("Stop");

        // --- Get output size ---
        final SizeConfig size = SizeConfig.getInstance();

        // --- Start timer ---
        handler.postDelayed(timerTask, 100);

        // --- Create output path ---
        outputPath = AppUtils.getVideoDirectory(this)
                + "/vintage_"
                + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date())
                + ".mp4";

        // The file name has one-second precision. The encoder objects are not kept here: the steps
        // below reach them only through videoRecorder.videoEncoder and videoRecorder.audioEncoder.
        try {
            // --- Init VideoRecorder ---
            videoRecorder = new VideoRecorder(outputPath);

            // --- Init video encoder ---
            new VideoEncoder(
                    videoRecorder,
                    recorderListenerAdapter,
                    getApplicationContext(),
                    size.width,
                    size.height
            );

            // --- Init audio encoder if sound is enabled ---
            if (settings.soundEnabled) {
                // Audio is added only when the sound setting is on, so silent takes have just a
                // video encoder.
                new AudioEncoder(videoRecorder, recorderListenerAdapter);
            }

            // --- Start encoders if not null ---
            if (videoRecorder != null) {
                if (videoRecorder.videoEncoder != null) {
                    // Every encoder present is prepared before either one is started.
                    videoRecorder.videoEncoder.prepare();
                }
                if (videoRecorder.audioEncoder != null) {
                    videoRecorder.audioEncoder.prepare();
                }
                if (videoRecorder.videoEncoder != null) {
                    videoRecorder.videoEncoder.start();
                }
                if (videoRecorder.audioEncoder != null) {
                    videoRecorder.audioEncoder.start();
                }

                // --- Start recording animation ---
                recordingIndicator.setVisibility(View.VISIBLE);
                recordingIndicator.setAnimation(twinkleAnimation);
                twinkleAnimation.start();
            }

        } catch (IOException | NullPointerException e) {
            // Any IO or null failure in setup takes the discard path, which deletes the file and
            // resets the UI.
            stopRecording(false, false);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are forwarded to the shop fragment, when it is showing, so its purchase flows
        // can finish.
        if (getSupportFragmentManager().findFragmentByTag("shop") != null) {
            getSupportFragmentManager().findFragmentByTag("shop").onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void hideUpgradeIfPremium() {
        // Only the sku_premium flag hides the label; sku_remove alone leaves it visible.
        if (SkuStore.getInstance(this).prefs.getBoolean("sku_premium", false)) {
            upgradeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds the shop over the root layout at most once, found by its "shop" tag; putting it on the
     * back stack lets Back remove it.
     */
    public static void showShopFragment(MainActivity mainActivity) {
        if (mainActivity.getSupportFragmentManager().findFragmentByTag("shop") == null) {
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("shop");
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.add(R.id.layoutRoot, new ShopFragment(), "shop");
            transaction.commit();
        }
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) {
        // Mirror the frame horizontally
        Matrix mirrorMatrix = new Matrix();
        // Scaling by -1 mirrors around x = 0, and translating by the width moves the pixels back
        // into view; for width 640, x 0 lands at 640 and x 640 at 0.
        mirrorMatrix.setScale(-1.0f, 1.0f);
        mirrorMatrix.postTranslate(bitmap.getWidth(), 0.0f);
        Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirrorMatrix, true);
        // Each source bitmap is recycled once its transformed copy exists, so only one full-size
        // frame is held at a time.
        bitmap.recycle();

        // Rotate it upside down
        Matrix rotateMatrix = new Matrix();
        // A horizontal mirror followed by a 180° turn adds up to a vertical flip of the original
        // frame.
        rotateMatrix.postRotate(180.0f);
        Bitmap photo = Bitmap.createBitmap(mirrored, 0, 0, mirrored.getWidth(), mirrored.getHeight(), rotateMatrix, true);
        mirrored.recycle();

        // Watermark for users who neither rated nor bought an upgrade
        if (prefs.getInt("rating_status", 0) != 2
                && !SkuStore.getInstance(this).prefs.getBoolean("sku_remove", false)
                && !SkuStore.getInstance(this).prefs.getBoolean("sku_premium", false)) {
            // The watermark is drawn unless rating_status is 2 or sku_remove or sku_premium is
            // owned.
            String watermark = "Created by ACMECO";
            // Text starts two thirds of the way across, with its baseline 10 px above the bottom
            // edge.
            Point position = new Point(photo.getWidth() / 3 * 2, photo.getHeight() - 10);
            // The target text width is a third of the height, using integer division, so a 720 px
            // tall photo gives 240.
            float targetWidth = photo.getHeight() / 3;
            Bitmap watermarked = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), photo.getConfig());
            Canvas canvas = new Canvas(watermarked);
            canvas.drawBitmap(photo, 0.0f, 0.0f, null);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAlpha(200);
            paint.setTextSize(48.0f);
            Rect textBounds = new Rect();
            paint.getTextBounds(watermark, 0, watermark.length(), textBounds);
            // The text is measured at size 48, and the size is then scaled so its width fits the
            // target; for example, 480 px measured against a 240 px target gives size 24.
            paint.setTextSize(targetWidth * 48.0f / textBounds.width());
            paint.setAntiAlias(true);
            paint.setUnderlineText(false);
            paint.setTypeface(Typeface.createFromAsset(getAssets(), "wrmageda_wide.ttf"));
            canvas.drawText(watermark, position.x, position.y, paint);
            photo = watermarked;
        }

        // Milliseconds keep two photos taken within one second apart.
        String savedPath = AppUtils.getPhotoDirectory((Context) this)
                + "/vintage_"
                + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date())
                + ".png";
        // For aspect code 43 the saved photo is resized to 640x480 without filtering; any other
        // code saves the full-size bitmap.
        if (settings.aspectRatio == 43) {
            Bitmap scaled = Bitmap.createScaledBitmap(photo, 640, 480, false);
            if (scaled != null) {
                AppUtils.saveBitmap(savedPath, scaled);
            }
        } else {
            AppUtils.saveBitmap(savedPath, photo);
        }
        AppUtils.scanFile(new File(savedPath), this);
        photo.recycle();
        // runOnUiThread puts the toast and any ad on the main thread, whatever thread delivered
        // the picture.
        runOnUiThread(new PhotoSavedRunnable(this, savedPath));
    }

    /**
     * Opens WatchAndShareActivity with the media path and its type, 1000 for photos and 1001 for
     * videos, releasing the camera first.
     */
    public final void openWatchAndShare(String videoUri, int requestCode) {
        if (cameraController != null) {
            cameraController.releaseCamera();
        }
        Intent intent = new Intent(MainActivity.this, WatchAndShareActivity.class);
        intent.putExtra("path", videoUri);
        intent.putExtra("type", requestCode);
        // A photo opens at once; any other type opens after a one-second delay on a new handler.
        if (requestCode == 1000) {
            startActivity(intent);
        } else {
            new Handler().postDelayed(new Runnable() {



                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 1000);
        }
    }
}
