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
        // curentColorSettings is flipped, not set from isChecked. It stays in step only if it starts out
        // matching the boxes and fires once per change. The saved preference always follows the
        // checkbox itself.
        switch (buttonView.getId())
        {
            case R.id.cbVignette:
                settingActivity.curentColorSettings.toggleVignette();
                settingActivity.prefsEditor.putBoolean("vignette", buttonView.isChecked()).apply();
                break;
            case R.id.cbGrain:
                settingActivity.curentColorSettings.toggleGrain();
                settingActivity.prefsEditor.putBoolean("grain", buttonView.isChecked()).apply();
                break;
            case R.id.cbScreen:
                settingActivity.curentColorSettings.toggleScreen();
                settingActivity.prefsEditor.putBoolean("screen", buttonView.isChecked()).apply();
                break;
            case R.id.cbLightLeak:
                settingActivity.curentColorSettings.toggleLeak();
                settingActivity.prefsEditor.putBoolean("lightleak", buttonView.isChecked()).apply();
                break;
            case R.id.cbEdgelead:
                settingActivity.curentColorSettings.toggleWorn();
                settingActivity.prefsEditor.putBoolean("edgelead", buttonView.isChecked()).apply();
                break;
            default:
                break;
        }
    }
}
