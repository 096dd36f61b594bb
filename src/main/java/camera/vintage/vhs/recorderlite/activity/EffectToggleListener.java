/*
 * Connects the effect checkboxes of the settings screen to currentColorSettings and to
 * preferences. For each box it reads one effect value against a fixed threshold to decide whether
 * that effect is on. It calls the matching toggle method only when that reading disagrees with the
 * new checked state. It then stores the box state under that effect's own key.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.widget.CompoundButton;

import camera.vintage.vhs.recorder.R;

class EffectToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingActivity settingActivity;

    EffectToggleListener(SettingActivity settingActivity)
    {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Each effect is flipped only when its state differs from the box, so a preset that changed
        // it meanwhile cannot leave it opposite to the box. The saved preference always follows
        // the checkbox itself.
        switch (buttonView.getId())
        {
            case R.id.cbVignette:
                // Example: with vignette at 1.0 the effect reads as off, so checking the box gives
                // false != true and toggleVignette runs. If a preset had already set vignette to
                // 2.0, the test is true != true and nothing is toggled.
                if ((settingActivity.currentColorSettings.vignette > 1.6) != isChecked)
                    settingActivity.currentColorSettings.toggleVignette();
                settingActivity.prefsEditor.putBoolean("vignette", buttonView.isChecked()).apply();
                break;
            case R.id.cbGrain:
                if ((settingActivity.currentColorSettings.grain > 0.4) != isChecked)
                    settingActivity.currentColorSettings.toggleGrain();
                settingActivity.prefsEditor.putBoolean("grain", buttonView.isChecked()).apply();
                break;
            case R.id.cbScreen:
                if ((settingActivity.currentColorSettings.screen > 0.4) != isChecked)
                    settingActivity.currentColorSettings.toggleScreen();
                settingActivity.prefsEditor.putBoolean("screen", buttonView.isChecked()).apply();
                break;
            case R.id.cbLightLeak:
                if ((settingActivity.currentColorSettings.leakAmount > 0.4) != isChecked)
                    settingActivity.currentColorSettings.toggleLeak();
                settingActivity.prefsEditor.putBoolean("lightleak", buttonView.isChecked()).apply();
                break;
            case R.id.cbEdgelead:
                // The worn effect uses its own threshold of 1.2 instead of the 0.4 used by grain,
                // screen and light leak.
                if ((settingActivity.currentColorSettings.wornLevel > 1.2) != isChecked)
                    settingActivity.currentColorSettings.toggleWorn();
                settingActivity.prefsEditor.putBoolean("edgelead", buttonView.isChecked()).apply();
                break;
            default:
                break;
        }
    }
}
