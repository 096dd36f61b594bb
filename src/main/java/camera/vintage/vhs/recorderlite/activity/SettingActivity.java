/*
 * Screen where the user edits the vintage colour effect, switches effect layers and picks the
 * render format while a live camera preview runs. onCreate opens the app's private preferences and
 * then calls initViews. initViews binds every widget, restores the seek bars, toggles and radio
 * buttons from VintageEffect, the preferences and RenderSettings, and only then attaches their
 * listeners. It also wires a CameraController to the GL preview surface. Three title labels switch
 * between the preset buttons, the manual colour panel and the format panel. The setting tab and
 * the back label stay disabled from onResume until the controller calls onCameraOpened;
 * onCameraFailed shows a dialog that closes the screen, and onPause releases the camera.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.CameraController;
import camera.vintage.vhs.recorderlite.CameraConfig;
import camera.vintage.vhs.recorderlite.CameraPreviewGLSV;
import camera.vintage.vhs.recorderlite.CameraStateListener;
import camera.vintage.vhs.recorderlite.RenderSettings;
import camera.vintage.vhs.recorderlite.VintageEffect;
import camera.vintage.vhs.recorderlite.customview.SolCheckBox;
import camera.vintage.vhs.recorderlite.customview.SolRadioButton;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;

/**
 * This class is activity to control custom color for filter,switch, custom camera size, Render setting
 */
public class SettingActivity extends Activity implements OnClickListener, CameraStateListener {

	/** The preview layout. */
	RelativeLayout previewLayout;
	
	/** The Preview frame. */
	FrameLayout previewFrame;
	
	/** The preset tv. */
	private TextView presetTv;

	/** The manual tv. */
	private TextView manualTv;

	/** The setting tv. */
	private TextView settingTv;

	/** The btn1920. */
	private Button btn1920;

	/** The btn1930. */
	private Button btn1930;

	/** The btn1950. */
	private Button btn1950;

	/** The btn1960. */
	private Button btn1960;

	/** The btn1970. */
	private Button btn1970;

	/** The red option button. */
	private ImageView redOptionBtn;

	/** The green option button. */
	private ImageView greenOptionBtn;

	/** The blue option button. */
	private ImageView blueOptionBtn;

	/** The gray option button. */
	private ImageView grayOptionBtn;

	/** The param flipper. */
	ViewFlipper paramFlipper;

	/** The param layout. */
	private RelativeLayout paramLayout;

	/** The preset layout. */
	private LinearLayout presetLayout;
	
	/** The redshadow sb. */
	private SeekBar redshadowSb;

	/** The redhighlight sb. */
	private SeekBar redhighlightSb;

	/** The blueshadow sb. */
	private SeekBar blueshadowSb;

	/** The bluehighlight sb. */
	private SeekBar bluehighlightSb;

	/** The greenshadow sb. */
	private SeekBar greenshadowSb;

	/** The greenhighlight sb. */
	private SeekBar greenhighlightSb;

	/** The greydesaturation sb. */
	private SeekBar greydesaturationSb;

	/** The greybrightness sb. */
	private SeekBar greybrightnessSb;

	/** The greycontrast sb. */
	private SeekBar greycontrastSb;

	/** The click listener. */
	private OnClickListener clickListener;

	/** The check listener. */
	private OnCheckedChangeListener checkListener;

	/** The box check listener. */
	private OnCheckedChangeListener boxCheckListener;

	/** The seek listener. */
	private OnSeekBarChangeListener seekListener;

	/** The vignette toggle. */
	private SolCheckBox vignetteToggle;

	/** The grain toggle. */
	private SolCheckBox grainToggle;

	/** The screen toggle. */
	private SolCheckBox screenToggle;

	/** The lightleak toggle. */
	private SolCheckBox lightleakToggle;

	/** The edgelead toggle. */
	private SolCheckBox edgeleadToggle;

	/** The param btn switcher. */
	private ViewSwitcher paramBtnSwitcher;

	/** The back tv. */
	private TextView backTv;

	/** The prefs. */
	private SharedPreferences prefs;
	
	/** The prefs editor. */
	SharedPreferences.Editor prefsEditor;

	/** The camera config. */
	private CameraConfig cameraConfig;

	/** The handler. */
	private Handler handler;

	/** The setting preview. */
	CameraPreviewGLSV settingPreview;
	
	/** The current color settings. */
	VintageEffect currentColorSettings;

	/** The camera controller. */
	CameraController cameraController;

	/** The format. */
	RenderSettings format;

	/** The analog video radio button. */
	SolRadioButton analogVideoRadioButton;
	
	/** The video only radio button. */
	SolRadioButton videoOnlyRadioButton;
	
	/** The tv size radio button. */
	SolRadioButton tvSizeRadioButton;
	
	/** The hd size radio button. */
	SolRadioButton hdSizeRadioButton;

	/** The preview width. */
	int previewWidth;
	
	/** The preview height. */
	int previewHeight;
	
	/** The surface width. */
	int surfaceWidth;
	
	/** The surface height. */
	int surfaceHeight;

	/** The color buttons. */
	ImageView[] colorButtons;

	/** Whether the camera is ready. */
	private boolean cameraReady;

	/**
	 * Inits the views.
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		MediaUtils.setFullscreen(this, false);
		// Stored in the field, but no shown code posts to it; the layout work below is posted
		// through previewLayout instead.
		handler = new Handler();
		previewLayout = (RelativeLayout) findViewById(R.id.rlPreviewSetting);
		previewFrame = (FrameLayout) findViewById(R.id.flPreviewSetting);
		paramBtnSwitcher = (ViewSwitcher) findViewById(R.id.vsFragmentSetting);
		presetTv = (TextView) findViewById(R.id.tvPreset);
		manualTv = (TextView) findViewById(R.id.tvManual);
		settingTv = (TextView) findViewById(R.id.tvSetting);
		presetTv.setOnClickListener(this);
		manualTv.setOnClickListener(this);
		settingTv.setOnClickListener(this);
		previewFrame = (FrameLayout) findViewById(R.id.flPreviewSetting);
		redOptionBtn = (ImageView) findViewById(R.id.imgvBtnRed);
		greenOptionBtn = (ImageView) findViewById(R.id.imgvBtnGreen);
		blueOptionBtn = (ImageView) findViewById(R.id.imgvBtnBlue);
		grayOptionBtn = (ImageView) findViewById(R.id.imgvBtnGrey);
		paramFlipper = (ViewFlipper) findViewById(R.id.vfFragentSeekbarColor);
		redshadowSb = (SeekBar) findViewById(R.id.sbRedShadow);
		redhighlightSb = (SeekBar) findViewById(R.id.sbRedHighlight);
		greenshadowSb = (SeekBar) findViewById(R.id.sbGreenShadow);
		greenhighlightSb = (SeekBar) findViewById(R.id.sbGreenHighlight);
		blueshadowSb = (SeekBar) findViewById(R.id.sbBlueShadow);
		bluehighlightSb = (SeekBar) findViewById(R.id.sbBlueHighlight);
		greydesaturationSb = (SeekBar) findViewById(R.id.sbGreySaturation);
		greybrightnessSb = (SeekBar) findViewById(R.id.sbGreyBrightness);
		greycontrastSb = (SeekBar) findViewById(R.id.sbGreyContrast);
		// Shared effect instance: the seek bars read their starting values from it, and the year
		// buttons in onClick apply presets to it directly.
		currentColorSettings = VintageEffect.getInstance(this);
		/**
		 * Create listener to check when onClick, onCheck, onSeekbar moved
		 */
		clickListener = new ColorFilterSelectorListener(this);
		seekListener = new FilterSeekBarListener(this);
		// Set progress when seekbar initialize
		redshadowSb.setProgress((int) (currentColorSettings.redShadow * 100));
		redhighlightSb.setProgress((int) (currentColorSettings.redHighs * 100));
		greenshadowSb.setProgress((int) (currentColorSettings.greenShadow * 100));
		greenhighlightSb.setProgress((int) (currentColorSettings.greenHighs * 100));
		blueshadowSb.setProgress((int) (currentColorSettings.blueShadow * 100));
		bluehighlightSb.setProgress((int) (currentColorSettings.blueHighs * 100));
		greydesaturationSb.setProgress((int) (currentColorSettings.desaturation * 100));
		greybrightnessSb.setProgress((int) (currentColorSettings.brightness * 100));
		greycontrastSb.setProgress((int) (currentColorSettings.contrast * 100));
		// add listeners to seekbar
		SeekBar[] seekBars = new SeekBar[] {  bluehighlightSb,
				blueshadowSb,  greybrightnessSb,  greycontrastSb,greenhighlightSb, greenshadowSb, 
				 redhighlightSb, redshadowSb, greydesaturationSb, };
		// One listener instance serves all nine bars, so whatever it does must work out which bar
		// moved from the SeekBar it is given.
		for (SeekBar seekBar : seekBars) {
			seekBar.setOnSeekBarChangeListener(seekListener);
		}
		vignetteToggle = (SolCheckBox) findViewById(R.id.cbVignette);
		grainToggle = (SolCheckBox) findViewById(R.id.cbGrain);
		screenToggle = (SolCheckBox) findViewById(R.id.cbScreen);
		lightleakToggle = (SolCheckBox) findViewById(R.id.cbLightLeak);
		edgeleadToggle = (SolCheckBox) findViewById(R.id.cbEdgelead);
		// When a key is missing, vignette and grain default to on, and screen, light leak and edge
		// lead default to off. Checked states are restored before the listener is attached, so
		// restoring them does not fire it.
		vignetteToggle.setChecked(prefs.getBoolean("vignette", true));
		grainToggle.setChecked(prefs.getBoolean("grain", true));
		screenToggle.setChecked(prefs.getBoolean("screen", false));
		lightleakToggle.setChecked(prefs.getBoolean("lightleak", false));
		edgeleadToggle.setChecked(prefs.getBoolean("edgelead", false));
		boxCheckListener = new EffectToggleListener(this);
		// All five toggles share one listener, in the same way the seek bars do.
		vignetteToggle.setOnCheckedChangeListener(boxCheckListener);
		grainToggle.setOnCheckedChangeListener(boxCheckListener);
		screenToggle.setOnCheckedChangeListener(boxCheckListener);
		lightleakToggle.setOnCheckedChangeListener(boxCheckListener);
		edgeleadToggle.setOnCheckedChangeListener(boxCheckListener);

		btn1920 = (Button) findViewById(R.id.btn1920);
		btn1930 = (Button) findViewById(R.id.btn1930);
		btn1950 = (Button) findViewById(R.id.btn1950);
		btn1960 = (Button) findViewById(R.id.btn1960);
		btn1970 = (Button) findViewById(R.id.btn1970);
		btn1920.setOnClickListener(this);
		btn1930.setOnClickListener(this);
		btn1950.setOnClickListener(this);
		btn1960.setOnClickListener(this);
		btn1970.setOnClickListener(this);
		// The four colour buttons get clickListener rather than the activity, so they never reach
		// this class's onClick switch.
		colorButtons = new ImageView[] { redOptionBtn, greenOptionBtn, blueOptionBtn, grayOptionBtn };
		for (ImageView colorButton : colorButtons) {
			colorButton.setOnClickListener(clickListener);
		}

		int anim_in = R.anim.fade_in;
		int anim_out = R.anim.fade_out;
		// set animation when switch color tab
		paramFlipper.setInAnimation(this, anim_in);
		paramFlipper.setOutAnimation(this, anim_out);
		paramBtnSwitcher.setInAnimation(this, anim_in);
		paramBtnSwitcher.setOutAnimation(this, anim_out);
		presetLayout = (LinearLayout) findViewById(R.id.llPreset);
		paramLayout = (RelativeLayout) findViewById(R.id.rlParam);
		backTv = (TextView) findViewById(R.id.tvBack);
		backTv.setOnClickListener(this);
		((TextView) findViewById(R.id.tvBackSetting)).setOnClickListener(this);
		// Must run after presetLayout, paramLayout and the three toggles have been found, because
		// showPresetTab changes their visibility.
		showPresetTab();
		format = RenderSettings.getInstance();
		analogVideoRadioButton = (SolRadioButton) findViewById(R.id.rbAnV);
		videoOnlyRadioButton = (SolRadioButton) findViewById(R.id.rbVideoOnly);
		tvSizeRadioButton = (SolRadioButton) findViewById(R.id.rbTV);
		hdSizeRadioButton = (SolRadioButton) findViewById(R.id.rbHD);
		analogVideoRadioButton.setChecked(format.isEnabled());
		videoOnlyRadioButton.setChecked(!format.isEnabled());
		// Only a value of exactly 43 checks the TV button and only 169 checks the HD button; any
		// other value leaves both unchecked.
		tvSizeRadioButton.setChecked(format.getValue() == 43);
		hdSizeRadioButton.setChecked(format.getValue() == 169);
		checkListener = new ChannelCheckedListener(this);
		// As above, the listener is attached only after the radio buttons reflect the stored
		// format.
		analogVideoRadioButton.setOnCheckedChangeListener(checkListener);
		videoOnlyRadioButton.setOnCheckedChangeListener(checkListener);
		tvSizeRadioButton.setOnCheckedChangeListener(checkListener);
		hdSizeRadioButton.setOnCheckedChangeListener(checkListener);

		// create live preview for camera controller
		cameraConfig = CameraConfig.getInstance();
		// The controller reports back to this activity through setListener. It also receives the
		// preview surface's lifecycle callbacks through addCallback, and it observes the preview
		// view.
		cameraController = new CameraController(this, cameraConfig);
		cameraController.setListener(this);
		settingPreview = (CameraPreviewGLSV) findViewById(R.id.my_setting_preview);
		settingPreview.setObserver(cameraController);
		SurfaceHolder previewHolder = settingPreview.getHolder();
		previewHolder.addCallback(cameraController);

		// Below API 11 the holder is given the push-buffers surface type.
		if (Build.VERSION.SDK_INT < 11)
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Posting defers this code until the layout has been measured; otherwise
		// previewLayout.getHeight() could still return 0.
		previewLayout.post(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				int height = previewLayout.getHeight();

				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) previewFrame.getLayoutParams();
				// The saved size defaults to 0 when missing, which gives a preview height of 0 and
				// a top margin of half the layout height.
				int savedWidth = prefs.getInt("widthMasklet", 0);
				int savedHeight = prefs.getInt("heightMasklet", 0);
				// These locals hide the previewWidth and previewHeight fields, so the fields are
				// not updated here.
				int previewWidth, previewHeight;
				previewWidth = savedWidth;
				// Takes the larger saved dimension as the width, so orientation does not matter.
				if (savedHeight > savedWidth) {
					previewWidth = savedHeight;
				}
				// Worked example: a saved size of 720x1280 gives previewWidth 1280 and
				// previewHeight 1280*169/100 = 2163. With a layout height of 1800, the top margin
				// is (1800-2163)/2 = -181, so the frame extends past the top and is centred
				// vertically.
				previewHeight = previewWidth * 169 / 100;
				// Below API 11 the margins are set on the existing params object without calling
				// setLayoutParams again. From API 11 to 14 the top margin is set and the params
				// are reapplied. From API 15 this runnable leaves the frame unchanged.
				if (Build.VERSION.SDK_INT < 11) {
					lp.setMargins(0, (height - previewHeight) / 2, 0, 0);
				} else if (Build.VERSION.SDK_INT < 15) {
					// Assumes previewFrame's parent is a RelativeLayout; otherwise this cast
					// throws ClassCastException.
					RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) lp;
					LP.topMargin = (height - previewHeight) / 2;
					previewFrame.setLayoutParams(LP);
				}
			}
		});
		// Posted after the runnable above, so it runs after the margin code in the view's message
		// queue.
		previewLayout.post(new PreviewLayoutUpdater(this));
	}

	/**
	 * Shows the preset tab.
	 */
	@SuppressLint("NewApi")
	private void showPresetTab() {
		// Tab title colours are switched through the API that each version offers.
		if (Build.VERSION.SDK_INT < 23) {
			presetTv.setTextColor(getResources().getColor(R.color.white));
			manualTv.setTextColor(getResources().getColor(R.color.color_text_title));
			settingTv.setTextColor(getResources().getColor(R.color.color_text_title));
		} else {
			presetTv.setTextColor(getColor(R.color.white));
			manualTv.setTextColor(getColor(R.color.color_text_title));
			settingTv.setTextColor(getColor(R.color.color_text_title));
		}
		// ViewSwitcher child 0 holds the colour panels used by both the preset and manual tabs;
		// child 1 holds the setting panel.
		if (paramBtnSwitcher.getDisplayedChild() != 0) {
			paramBtnSwitcher.setDisplayedChild(0);
		}
		// The parameter panel is GONE here but only INVISIBLE in the manual tab. Vignette and
		// grain stay visible on this tab, while the other three toggles are hidden.
		presetLayout.setVisibility(View.VISIBLE);
		paramLayout.setVisibility(View.GONE);
		screenToggle.setVisibility(View.INVISIBLE);
		lightleakToggle.setVisibility(View.INVISIBLE);
		edgeleadToggle.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the manual tab.
	 */
	@SuppressLint("NewApi")
	private void showManualTab() {
		if (Build.VERSION.SDK_INT < 23) {
			presetTv.setTextColor(getResources().getColor(R.color.color_text_title));
			manualTv.setTextColor(getResources().getColor(R.color.white));
			settingTv.setTextColor(getResources().getColor(R.color.color_text_title));
		} else {
			presetTv.setTextColor(getColor(R.color.color_text_title));
			manualTv.setTextColor(getColor(R.color.white));
			settingTv.setTextColor(getColor(R.color.color_text_title));
		}
		if (paramBtnSwitcher.getDisplayedChild() != 0) {
			paramBtnSwitcher.setDisplayedChild(0);
		}
		// presetLayout is INVISIBLE rather than GONE, so it keeps its space in the layout while
		// the parameter panel shows.
		presetLayout.setVisibility(View.INVISIBLE);
		paramLayout.setVisibility(View.VISIBLE);
		screenToggle.setVisibility(View.VISIBLE);
		lightleakToggle.setVisibility(View.VISIBLE);
		edgeleadToggle.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the setting tab.
	 */
	@SuppressLint("NewApi")
	private void showSettingTab() {
		if (Build.VERSION.SDK_INT < 23) {
			presetTv.setTextColor(getResources().getColor(R.color.color_text_title));
			manualTv.setTextColor(getResources().getColor(R.color.color_text_title));
			settingTv.setTextColor(getResources().getColor(R.color.white));
		} else {
			presetTv.setTextColor(getColor(R.color.color_text_title));
			manualTv.setTextColor(getColor(R.color.color_text_title));
			settingTv.setTextColor(getColor(R.color.white));
		}
		// Only the switcher and the title colours change here; presetLayout, paramLayout and the
		// toggles stay as the previous tab left them.
		if (paramBtnSwitcher.getDisplayedChild() != 1) {
			paramBtnSwitcher.setDisplayedChild(1);
		}
	}
	
	
	/**
	 * When camera ready enable the tabs
	 */
	private void enableTabs() {
		// Only the setting tab and tvBack are enabled. The preset and manual labels and
		// tvBackSetting are never disabled by these helpers. The null checks allow calls before
		// initViews has found the views.
		if (settingTv != null)
			settingTv.setEnabled(true);
		if (backTv != null)
			backTv.setEnabled(true);
	}

	/**
	 * Disables the tabs until the camera is ready
	 */
	private void disableTabs() {
		// Called from onResume, so after every resume the setting tab and back label stay inert
		// until onCameraOpened runs.
		if (settingTv != null)
			settingTv.setEnabled(false);
		if (backTv != null)
			backTv.setEnabled(false);
	}

	@Override
	public void onCameraOpened() {
		// The preview gets the controller as its listener only once the camera is open, and the
		// tabs are enabled at the same point.
		cameraReady = true;
		settingPreview.setListener(cameraController);
		enableTabs();

	}
	
	/* (non-Javadoc)
	 * @see camera.vintage.vhs.recorderlite.CameraStateListener#onCameraFailed()
	 */
	@Override
	public void onCameraFailed() {
		// The dialog has only a positive button, and pressing it finishes the activity, so a
		// camera failure always leaves this screen once the dialog is answered.
		cameraReady = false;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Failed");
		dialog.setMessage("Fail to connect to camera");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingActivity.this.finish();
				
			}
		});
		dialog.show();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Handles the tab titles, both back labels and the five year buttons. Each year button
		// replaces the shared VintageEffect values with one preset. The seek bars are not updated
		// in this method.
		switch (view.getId()) {
		case R.id.tvBack:
			this.finish();
			break;
		case R.id.tvPreset:
			showPresetTab();
			break;
		case R.id.tvManual:
			showManualTab();
			break;
		case R.id.tvSetting:
			showSettingTab();
			break;
		case R.id.btn1920:
			currentColorSettings.presetMild();
			break;
		case R.id.btn1930:
			currentColorSettings.presetBright();
			break;
		case R.id.btn1950:
			currentColorSettings.presetGolden();
			break;
		case R.id.btn1960:
			currentColorSettings.presetClassic();
			break;
		case R.id.btn1970:
			currentColorSettings.presetBleached();
			break;
		// tvBackSetting has the same effect as tvBack.
		case R.id.tvBackSetting:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Main process for this activity.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// open the preferences that keep the previous settings
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		initViews();	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Removes the keep-screen-on flag that onResume adds and releases the camera. The null
		// check covers a pause before initViews has created the controller.
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (cameraController != null) {
			cameraController.release();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the display awake while the preview is in the foreground.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		disableTabs();
	}

}
