/*
 * Keeps two pairs of settings radio buttons opposite to each other and copies the choice into the
 * format control and shared preferences. The audio pair enables or disables format and writes the
 * "sound" key. The size pair sets the value of format and writes the "output" key. Every change
 * reads and writes fields of the held SettingActivity, so its buttons, format and prefsEditor must
 * exist before any checked event arrives.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.widget.CompoundButton;

import camera.vintage.vhs.recorder.R;

class ChannelCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingActivity settingActivity;

    ChannelCheckedListener(SettingActivity settingActivity)
    {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.rbAnV:
                // The partner is set to the opposite of this button, so the pair is never both
                // checked after this call.
                settingActivity.videoOnlyRadioButton.setChecked(!isChecked);
                settingActivity.format.setEnabled(true);
                settingActivity.prefsEditor.putBoolean("sound", true).apply();
                break;
            case R.id.rbVideoOnly:
                settingActivity.analogVideoRadioButton.setChecked(!isChecked);
                settingActivity.format.setEnabled(false);
                settingActivity.prefsEditor.putBoolean("sound", false).apply();
                break;
            case R.id.rbTV:
                settingActivity.hdSizeRadioButton.setChecked(!isChecked);
                // 43 = 4:3, 169 = 16:9
                settingActivity.format.setValue(43);
                // In the "output" key, false goes with the 4:3 value and true with 16:9.
                settingActivity.prefsEditor.putBoolean("output", false).apply();
                break;
            case R.id.rbHD:
                settingActivity.tvSizeRadioButton.setChecked(!isChecked);
                settingActivity.format.setValue(169);
                settingActivity.prefsEditor.putBoolean("output", true).apply();
                break;
            default:
                break;
        }
    }
}
