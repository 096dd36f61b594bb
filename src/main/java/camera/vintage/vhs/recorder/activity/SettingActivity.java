/*
 * Runs a settings screen over a live camera preview: three tabs (preset, manual, setting) switch
 * between panels of controls that edit shared camera and filter state. Seek bars write colour
 * values into the FilterParams object as the user drags. Check boxes switch effects on or off and
 * save their state to SharedPreferences. Paired radio buttons set sound and aspect ratio on
 * DeviceConfig. Each control is first set from stored state and only then given its listener, so
 * restoring it does not write anything back. The back and setting tabs stay disabled after every
 * resume until the CameraHolder reports the camera ready.
 */
package camera.vintage.vhs.recorder.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;

import camera.vintage.vhs.engine.OrientationData;
import camera.vintage.vhs.engine.CameraHolder;
import camera.vintage.vhs.engine.DeviceConfig;
import camera.vintage.vhs.engine.FilterParams;
import camera.vintage.vhs.engine.tasks.StartPreviewTask;

import camera.vintage.vhs.recorder.CameraPreviewGLSV;
import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorder.customview.SolCheckBox;
import camera.vintage.vhs.recorder.customview.SolRadioButton;

public class SettingActivity extends Activity implements View.OnClickListener,
		CameraHolder.Callback {
	public RelativeLayout previewLayout;
	public FrameLayout previewFrame;
	public int unusedInt1, unusedInt2, unusedInt3, unusedInt4;
	public TextView manualText, presetText, settingText, backText;
	public ViewSwitcher contentSwitcher;
	public SeekBar redShadowBar, redHighlightBar, greenShadowBar, greenHighlightBar,
			blueShadowBar, blueHighlightBar, greySaturationBar,
			greyBrightnessBar, greyContrastBar;
	public ViewFlipper colorFlipper;
	public ImageView redSwatch, greenSwatch, blueSwatch, greySwatch;
	/**
	 * Swatches in red, green, blue, grey order; swatchClickListener maps them to colorFlipper
	 * children 0 to 3 in the same order.
	 */
	public ImageView[] colorSwatches;
	public LinearLayout presetLayout;
	public RelativeLayout paramLayout;
	public SolCheckBox vignetteBox, grainBox, screenBox, lightLeakBox, edgeleadBox, vibrationBox, borderBox;
	public Button button1920, button1930, button1950, button1960, button1970;
	public SolRadioButton soundOnRadio, videoOnlyRadio, tvRadio, hdRadio;
	public CameraPreviewGLSV cameraPreview;
	/**
	 * Obtained from OrientationData.getInstance() and handed to the CameraHolder built in
	 * onCreate.
	 */
	public OrientationData cameraSession;
	public CameraHolder presenter;
	public DeviceConfig config;
	/**
	 * Obtained from FilterParams.getInstance(); every slider, box and preset below writes straight
	 * into this object.
	 */
	public FilterParams filterParams;
	public SharedPreferences prefs;
	/**
	 * A single editor reused by every listener; each put is followed by apply(), so each change is
	 * written on its own.
	 */
	public SharedPreferences.Editor prefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The preference file is named after the package and is private to the app.
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		prefsEditor = prefs.edit();
		Handler mainHandler = new Handler();
		previewLayout = (RelativeLayout) findViewById(R.id.rlPreviewSetting);
		previewFrame = (FrameLayout) findViewById(R.id.flPreviewSetting);
		contentSwitcher = (ViewSwitcher) findViewById(R.id.vsFragmentSetting);
		presetText = (TextView) findViewById(R.id.tvPreset);
		manualText = (TextView) findViewById(R.id.tvManual);
		settingText = (TextView) findViewById(R.id.tvSetting);
		presetText.setOnClickListener(this);
		manualText.setOnClickListener(this);
		settingText.setOnClickListener(this);

		previewFrame = (FrameLayout) findViewById(R.id.flPreviewSetting);
		redSwatch = (ImageView) findViewById(R.id.imgvBtnRed);
		greenSwatch = (ImageView) findViewById(R.id.imgvBtnGreen);
		blueSwatch = (ImageView) findViewById(R.id.imgvBtnBlue);
		greySwatch = (ImageView) findViewById(R.id.imgvBtnGrey);
		colorFlipper = (ViewFlipper) findViewById(R.id.vfFragentSeekbarColor);
		redShadowBar = (SeekBar) findViewById(R.id.sbRedShadow);
		redHighlightBar = (SeekBar) findViewById(R.id.sbRedHighlight);
		greenShadowBar = (SeekBar) findViewById(R.id.sbGreenShadow);
		greenHighlightBar = (SeekBar) findViewById(R.id.sbGreenHighlight);
		blueShadowBar = (SeekBar) findViewById(R.id.sbBlueShadow);
		blueHighlightBar = (SeekBar) findViewById(R.id.sbBlueHighlight);
		greySaturationBar = (SeekBar) findViewById(R.id.sbGreySaturation);
		greyBrightnessBar = (SeekBar) findViewById(R.id.sbGreyBrightness);
		greyContrastBar = (SeekBar) findViewById(R.id.sbGreyContrast);

		filterParams = FilterParams.getInstance();
		// Filter values are stored as floats and the bars as integer percent, so each value is
		// scaled by 100 and truncated; for example 0.357 becomes progress 35.
		redShadowBar.setProgress((int) (filterParams.redShadow * 100f));
		redHighlightBar.setProgress((int) (filterParams.redHighlight * 100f));
		greenShadowBar.setProgress((int) (filterParams.greenShadow * 100f));
		greenHighlightBar
				.setProgress((int) (filterParams.greenHighlight * 100f));
		blueShadowBar.setProgress((int) (filterParams.blueShadow * 100f));
		blueHighlightBar.setProgress((int) (filterParams.blueHighlight * 100f));
		greySaturationBar
				.setProgress((int) (filterParams.greySaturation * 100f));
		greyBrightnessBar
				.setProgress((int) (filterParams.greyBrightness * 100f));
		greyContrastBar.setProgress((int) (filterParams.greyContrast * 100f));
		// This array exists only to attach one shared listener to all nine bars, so its order has
		// no effect.
		SeekBar bars[] = { blueHighlightBar, blueShadowBar, greyBrightnessBar,
				greyContrastBar, greenHighlightBar, greenShadowBar,
				redHighlightBar, redShadowBar, greySaturationBar };
		for (int i = 0; i < bars.length; i++)
			bars[i].setOnSeekBarChangeListener(seekBarListener);

		vignetteBox = (SolCheckBox) findViewById(R.id.cbVignette);
		grainBox = (SolCheckBox) findViewById(R.id.cbGrain);
		screenBox = (SolCheckBox) findViewById(R.id.cbScreen);
		lightLeakBox = (SolCheckBox) findViewById(R.id.cbLightLeak);
		edgeleadBox = (SolCheckBox) findViewById(R.id.cbEdgelead);
		vibrationBox = (SolCheckBox) findViewById(R.id.cbVibration);
		borderBox = (SolCheckBox) findViewById(R.id.cbBorder);
		// The boxes are restored from prefs before their listener is attached, so restoring them
		// neither saves prefs nor changes the filter.
		vignetteBox.setChecked(prefs.getBoolean("vignette", true));
		grainBox.setChecked(prefs.getBoolean("grain", true));
		screenBox.setChecked(prefs.getBoolean("screen", false));
		lightLeakBox.setChecked(prefs.getBoolean("lightleak", false));
		edgeleadBox.setChecked(prefs.getBoolean("edgelead", false));
		vibrationBox.setChecked(prefs.getBoolean("vibration", true));
		borderBox.setChecked(prefs.getBoolean("border", true));
		vignetteBox.setOnCheckedChangeListener(checkBoxListener);
		grainBox.setOnCheckedChangeListener(checkBoxListener);
		screenBox.setOnCheckedChangeListener(checkBoxListener);
		lightLeakBox.setOnCheckedChangeListener(checkBoxListener);
		edgeleadBox.setOnCheckedChangeListener(checkBoxListener);
		vibrationBox.setOnCheckedChangeListener(checkBoxListener);
		borderBox.setOnCheckedChangeListener(checkBoxListener);

		button1920 = (Button) findViewById(R.id.btn1920);
		button1930 = (Button) findViewById(R.id.btn1930);
		button1950 = (Button) findViewById(R.id.btn1950);
		button1960 = (Button) findViewById(R.id.btn1960);
		button1970 = (Button) findViewById(R.id.btn1970);
		// set onclick preset button
		button1920.setOnClickListener(this);
		button1930.setOnClickListener(this);
		button1950.setOnClickListener(this);
		button1960.setOnClickListener(this);
		button1970.setOnClickListener(this);

		colorSwatches = new ImageView[] { redSwatch, greenSwatch, blueSwatch,
				greySwatch };
		for (ImageView view : colorSwatches) {
			view.setOnClickListener(swatchClickListener);
		}
		colorFlipper.setInAnimation(this, R.anim.fade_in);
		colorFlipper.setOutAnimation(this, R.anim.fade_out);
		contentSwitcher.setInAnimation(this, R.anim.fade_in);
		contentSwitcher.setOutAnimation(this, R.anim.fade_out);
		presetLayout = (LinearLayout) findViewById(R.id.llPreset);
		paramLayout = (RelativeLayout) findViewById(R.id.rlParam);
		backText = (TextView) findViewById(R.id.tvBack);
		backText.setOnClickListener(this);
		((TextView) findViewById(R.id.tvBackSetting)).setOnClickListener(this);
		// Must run after the text views, layouts and screen, light leak and edge lead boxes are
		// looked up, because showPresets touches all of them.
		showPresets();
		config = DeviceConfig.getInstance();
		soundOnRadio = (SolRadioButton) findViewById(R.id.rbAnV);
		videoOnlyRadio = (SolRadioButton) findViewById(R.id.rbVideoOnly);
		tvRadio = (SolRadioButton) findViewById(R.id.rbTV);
		hdRadio = (SolRadioButton) findViewById(R.id.rbHD);
		// aspect ratio is stored as 43 (4:3, TV) or 169 (16:9, HD)
		soundOnRadio.setChecked(config.soundEnabled);
		videoOnlyRadio.setChecked(!config.soundEnabled);
		// Any value other than 43 or 169 leaves both output radios unchecked.
		tvRadio.setChecked(config.aspectRatio == 43);
		hdRadio.setChecked(config.aspectRatio == 169);
		// Listeners are attached after the initial setChecked calls, so restoring the radios
		// neither saves prefs nor changes config.
		soundOnRadio.setOnCheckedChangeListener(radioListener);
		videoOnlyRadio.setOnCheckedChangeListener(radioListener);
		tvRadio.setOnCheckedChangeListener(radioListener);
		hdRadio.setOnCheckedChangeListener(radioListener);
		cameraSession = OrientationData.getInstance();
		// The holder gets this activity as its callback, is set as the preview's observer, and
		// receives the preview surface's lifecycle events through addCallback.
		presenter = new CameraHolder(cameraSession);
		presenter.callback = this;
		cameraPreview = (CameraPreviewGLSV) findViewById(R.id.my_setting_preview);
		cameraPreview.setObserver(presenter);
		cameraPreview.getHolder().addCallback(presenter);
		// Posting the task runs it on the UI thread after onCreate returns, not in the middle of
		// setup.
		previewLayout.post(new StartPreviewTask(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The screen is kept on only while the activity is resumed; the camera holder is released
		// here on every pause.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (presenter != null)
			presenter.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// These two tabs stay disabled until onCameraReady enables them again, so the user cannot
		// leave or switch to the setting panel before the camera has reported ready.
		if(settingText != null)
			settingText.setEnabled(false);
		if (backText != null)
			backText.setEnabled(false);
	}

	/**
	 * Marks the Preset tab in white and the others in the title colour, then shows the preset
	 * buttons in place of the manual parameters. Switcher child 0 holds both the preset and manual
	 * panels. The screen, light leak and edge lead boxes are set INVISIBLE, not GONE, so they keep
	 * their space in the layout.
	 */
	public final void showPresets() {
		// Below API 23 the colour is read through Resources.getColor, since Context.getColor only
		// exists from API 23 on.
		if (android.os.Build.VERSION.SDK_INT < 23) {
			presetText.setTextColor(getResources().getColor(R.color.white));
			manualText.setTextColor(getResources().getColor(
					R.color.color_text_title));
			settingText.setTextColor(getResources().getColor(
					R.color.color_text_title));
		} else {
			presetText.setTextColor(getColor(R.color.white));
			manualText.setTextColor(getColor(R.color.color_text_title));
			settingText.setTextColor(getColor(R.color.color_text_title));
		}

		if (contentSwitcher.getDisplayedChild() != 0)
			contentSwitcher.setDisplayedChild(0);
		presetLayout.setVisibility(View.VISIBLE);
		paramLayout.setVisibility(View.GONE);
		screenBox.setVisibility(View.INVISIBLE);
		lightLeakBox.setVisibility(View.INVISIBLE);
		edgeleadBox.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets all four swatch backgrounds, marks the clicked one as chosen, then shows the matching
	 * colour page. A view with any other id still gets the chosen background but leaves the
	 * flipper unchanged.
	 */
	public View.OnClickListener swatchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (ImageView view : colorSwatches) {
				view.setBackgroundResource(R.drawable.item_unchoosed_square);
			}
			v.setBackgroundResource(R.drawable.item_choosed_square);
			switch (v.getId()) {
			case R.id.imgvBtnRed:
				colorFlipper.setDisplayedChild(0);
				break;
			case R.id.imgvBtnGreen:
				colorFlipper.setDisplayedChild(1);
				break;
			case R.id.imgvBtnBlue:
				colorFlipper.setDisplayedChild(2);
				break;
			case R.id.imgvBtnGrey:
				colorFlipper.setDisplayedChild(3);
				break;
			}
		}
	};

	/**
	 * Keeps each pair of radios exclusive by setting the partner to the opposite state. If that
	 * change fires this listener for the partner, the nested call writes the partner's value
	 * first. The assignment below runs afterwards, so the clicked radio's value is the one that
	 * remains. The config value depends only on which radio fired, not on isChecked. Prefs store
	 * sound as a boolean and output as true for HD.
	 */
	public CompoundButton.OnCheckedChangeListener radioListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.rbAnV:
				videoOnlyRadio.setChecked(!isChecked);
				config.soundEnabled = true;
				prefsEditor.putBoolean("sound", true).apply();
				break;
			case R.id.rbVideoOnly:
				soundOnRadio.setChecked(!isChecked);
				config.soundEnabled = false;
				prefsEditor.putBoolean("sound", false).apply();
				break;
			case R.id.rbTV:
				hdRadio.setChecked(!isChecked);
				config.aspectRatio = 43;
				prefsEditor.putBoolean("output", false).apply();
				break;
			case R.id.rbHD:
				tvRadio.setChecked(!isChecked);
				config.aspectRatio = 169;
				prefsEditor.putBoolean("output", true).apply();
				break;
			}
		}
	};

	/**
	 * Each effect box compares the filter's current amount with a fixed threshold to decide
	 * whether the effect is on. It toggles the effect only on a mismatch, then saves the box
	 * state. For example, checking vignette while vignetteAmount is 1.0 gives (1.0 > 1.6) ==
	 * false, which differs from true, so toggleVignette is called once.
	 */
	public CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cbVignette:
				// The toggle* calls flip state rather than set it, so each is made only when the
				// effect differs from the box (a preset may have flipped it meanwhile). The pref
				// stores the box's current checked state.
				if ((filterParams.vignetteAmount > 1.6) != isChecked)
					filterParams.toggleVignette();
				prefsEditor.putBoolean("vignette", buttonView.isChecked())
						.apply();
				break;
			case R.id.cbEdgelead:
				if ((filterParams.edgeleadAmount > 1.2) != isChecked)
					filterParams.toggleEdgelead();
				prefsEditor.putBoolean("edgelead", buttonView.isChecked())
						.apply();
				break;
			case R.id.cbLightLeak:
				if ((filterParams.lightLeakAmount > 0.4) != isChecked)
					filterParams.toggleLightLeak();
				prefsEditor.putBoolean("lightleak", buttonView.isChecked())
						.apply();
				break;
			case R.id.cbScreen:
				if ((filterParams.screenAmount > 0.4) != isChecked)
					filterParams.toggleScreen();
				prefsEditor.putBoolean("screen", buttonView.isChecked())
						.apply();
				break;
			case R.id.cbGrain:
				if ((filterParams.grainAmount > 0.4) != isChecked)
					filterParams.toggleGrain();
				prefsEditor.putBoolean("grain", buttonView.isChecked()).apply();
				break;
			case R.id.cbVibration:
				// Vibration and border are plain fields, so they are assigned directly from the
				// box instead of toggled.
				filterParams.vibration = buttonView.isChecked();
				prefsEditor.putBoolean("vibration", buttonView.isChecked())
						.apply();
				break;
			case R.id.cbBorder:
				// The border flag is stored as an int: 1 when the box is checked, 0 when it is
				// not.
				if (buttonView.isChecked())
					filterParams.border = 1;
				else
					filterParams.border = 0;
				prefsEditor.putBoolean("border", buttonView.isChecked())
						.apply();
				break;
			}
		}
	};

	/**
	 * Only the progress callback does work; touch start and stop are ignored.
	 */
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags are applied, so setProgress calls made by code do not write values
			// back into the filter.
			if (fromUser) {
				switch (seekBar.getId()) {
				case R.id.sbBlueHighlight:
					// Progress is divided by 100 to get back to the filter's float scale; for
					// example progress 35 gives 0.35f.
					filterParams.blueHighlight = (float) (progress / 100.0f);
					break;
				case R.id.sbBlueShadow:
					filterParams.blueShadow = (float) (progress / 100.0f);
					break;
				case R.id.sbRedHighlight:
					filterParams.redHighlight = (float) (progress / 100.0f);
					break;
				case R.id.sbRedShadow:
					filterParams.redShadow = (float) (progress / 100.0f);
					break;
				case R.id.sbGreenHighlight:
					filterParams.greenHighlight = (float) (progress / 100.0f);
					break;
				case R.id.sbGreenShadow:
					filterParams.greenShadow = (float) (progress / 100.0f);
					break;
				case R.id.sbGreyBrightness:
					filterParams.greyBrightness = (float) (progress / 100.0f);
					break;
				case R.id.sbGreyContrast:
					filterParams.greyContrast = (float) (progress / 100.0f);
					break;
				case R.id.sbGreySaturation:
					filterParams.greySaturation = (float) (progress / 100.0f);
					break;

				}
			}
		}
	};

	/**
	 * Handles the three tabs, both back links and the five preset buttons. Presets write into
	 * filterParams only, and the seek bars and check boxes keep the positions they already had.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvManual:
			if (android.os.Build.VERSION.SDK_INT < 23) {
				presetText.setTextColor(getResources().getColor(
						R.color.color_text_title));
				manualText.setTextColor(getResources()
						.getColor(R.color.white));
				settingText.setTextColor(getResources().getColor(
						R.color.color_text_title));
			} else {
				presetText.setTextColor(getColor(R.color.color_text_title));
				manualText.setTextColor(
						getColor(R.color.white));
				settingText.setTextColor(getColor(R.color.color_text_title));
			}

			// The manual panel shares switcher child 0 with the presets; it shows the parameter
			// layout and makes the three extra effect boxes visible.
			if (contentSwitcher.getDisplayedChild() != 0)
				contentSwitcher.setDisplayedChild(0);
			presetLayout.setVisibility(View.INVISIBLE);
			paramLayout.setVisibility(View.VISIBLE);
			screenBox.setVisibility(View.VISIBLE);
			lightLeakBox.setVisibility(View.VISIBLE);
			edgeleadBox.setVisibility(View.VISIBLE);
			break;
		case R.id.tvPreset:
			showPresets();
			break;
		case R.id.tvSetting:
			if (android.os.Build.VERSION.SDK_INT < 23) {
				presetText.setTextColor(getResources().getColor(
						R.color.color_text_title));
				manualText.setTextColor(getResources().getColor(
						R.color.color_text_title));
				settingText.setTextColor(getResources().getColor(R.color.white));
			} else {
				presetText.setTextColor(getColor(R.color.color_text_title));
				manualText.setTextColor(getColor(R.color.color_text_title));
				settingText.setTextColor(getColor(R.color.white));
			}
			// Switcher child 1 holds the setting panel with the sound and output radios.
			if (contentSwitcher.getDisplayedChild() != 1)
				contentSwitcher.setDisplayedChild(1);
			break;
		case R.id.tvBackSetting:
		case R.id.tvBack:
			finish();
			break;
		// Each preset sets its grey and colour values, then brings every effect into a fixed on or
		// off state. It uses the same thresholds as checkBoxListener and toggles only on a
		// mismatch. The comparisons are strict, so an amount exactly at a threshold, such as
		// vignetteAmount of 1.6, is toggled by neither test. This first preset sets only the grey
		// values and leaves the colour values as they were.
		case R.id.btn1920:
			filterParams.greySaturation = 0;
			filterParams.greyContrast = 0.4f;
			filterParams.greyBrightness = 1.4f;

			// For this preset, vignette and light leak end up off, and edge lead, grain and screen
			// end up on.
			if(filterParams.vignetteAmount > 1.6)
				filterParams.toggleVignette();
			if(filterParams.edgeleadAmount < 1.2)
				filterParams.toggleEdgelead();
			if(filterParams.lightLeakAmount > 0.4)
				filterParams.toggleLightLeak();
			if(filterParams.grainAmount < 0.4)
				filterParams.toggleGrain();
			if(filterParams.screenAmount < 0.4)
				filterParams.toggleScreen();
			break;
		case R.id.btn1930:
			filterParams.greySaturation = 0;
			filterParams.greyContrast = 1.4f;
			filterParams.greyBrightness = 1;
			filterParams.redHighlight = 0.1f;
			filterParams.redShadow = 0.3f;
			filterParams.greenHighlight = 0;
			filterParams.greenShadow = 0;
			filterParams.blueShadow = 0;
			filterParams.blueHighlight = 0;

			// Vignette, grain and screen end up on; edge lead and light leak end up off.
			if(filterParams.vignetteAmount < 1.6)
				filterParams.toggleVignette();
			if(filterParams.edgeleadAmount > 1.2)
				filterParams.toggleEdgelead();
			if(filterParams.lightLeakAmount > 0.4)
				filterParams.toggleLightLeak();
			if(filterParams.grainAmount < 0.4)
				filterParams.toggleGrain();
			if(filterParams.screenAmount < 0.4)
				filterParams.toggleScreen();
			break;
		case R.id.btn1950:
			filterParams.greySaturation = 0.3f;
			filterParams.greyContrast = 1.1f;
			filterParams.greyBrightness = 1.2f;
			filterParams.redHighlight = 0.2f;
			filterParams.redShadow = 0.5f;
			filterParams.greenHighlight = 0;
			filterParams.greenShadow = 0;
			filterParams.blueShadow = 0;
			filterParams.blueHighlight = 0;

			// Grain and screen end up on; vignette, edge lead and light leak end up off.
			if(filterParams.vignetteAmount > 1.6)
				filterParams.toggleVignette();
			if(filterParams.edgeleadAmount > 1.2)
				filterParams.toggleEdgelead();
			if(filterParams.lightLeakAmount > 0.4)
				filterParams.toggleLightLeak();
			if(filterParams.grainAmount < 0.4)
				filterParams.toggleGrain();
			if(filterParams.screenAmount < 0.4)
				filterParams.toggleScreen();
			break;
		case R.id.btn1960:
			filterParams.greySaturation = 0.5f;
			filterParams.greyContrast = 0.7f;
			filterParams.greyBrightness = 1;
			filterParams.redHighlight = 0.1f;
			filterParams.redShadow = 0.2f;
			filterParams.greenHighlight = 0;
			filterParams.greenShadow = 0;
			filterParams.blueShadow = 0.2f;
			filterParams.blueHighlight = 0;

			// Vignette and grain end up on; edge lead, light leak and screen end up off.
			if(filterParams.vignetteAmount < 1.6)
				filterParams.toggleVignette();
			if(filterParams.edgeleadAmount > 1.2)
				filterParams.toggleEdgelead();
			if(filterParams.lightLeakAmount > 0.4)
				filterParams.toggleLightLeak();
			if(filterParams.grainAmount < 0.4)
				filterParams.toggleGrain();
			if(filterParams.screenAmount > 0.4)
				filterParams.toggleScreen();
			break;
		case R.id.btn1970:
			filterParams.greySaturation = 1.3f;
			filterParams.greyContrast = 0.7f;
			filterParams.greyBrightness = 1;
			filterParams.redHighlight = 0.0f;
			filterParams.redShadow = 0.0f;
			filterParams.greenHighlight = 0;
			filterParams.greenShadow = 0;
			filterParams.blueShadow = 0.2f;
			filterParams.blueHighlight = 0;

			// Vignette, light leak and grain end up on; edge lead and screen end up off. With no
			// break this case falls into default, which only breaks.
			if(filterParams.vignetteAmount < 1.6)
				filterParams.toggleVignette();
			if(filterParams.edgeleadAmount > 1.2)
				filterParams.toggleEdgelead();
			if(filterParams.lightLeakAmount < 0.4)
				filterParams.toggleLightLeak();
			if(filterParams.grainAmount < 0.4)
				filterParams.toggleGrain();
			if(filterParams.screenAmount > 0.4)
				filterParams.toggleScreen();
		default:
			break;
		}
	}

	/**
	 * Shows a dialog that cannot continue to the settings. Its OK button calls finishAffinity,
	 * which finishes this activity together with the activities below it in the task that share
	 * its affinity.
	 */
	@Override
	public void onCameraError() {
		AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
		infoDialog.setTitle("Failed")
				.setMessage("Fail to connect to camera")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finishAffinity();
					}
				}).show();
	}

	/**
	 * Hands the presenter to the preview as its listener once the camera is ready, then re-enables
	 * the two tabs disabled in onResume.
	 */
	@Override
	public void onCameraReady() {
		cameraPreview.setListener(presenter);
		if (settingText != null)
			settingText.setEnabled(true);
		if (backText != null)
			backText.setEnabled(true);
	}
}
