/*
 * Turns user drags on the colour sliders into fields of currentColorSettings on the held
 * SettingActivity. Each slider id selects one field: the shadow or highlight of red, green or
 * blue, or the grey group's desaturation, brightness or contrast. The listener keeps no state of
 * its own. Every accepted change is written straight to the shared settings object.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.widget.SeekBar;

import camera.vintage.vhs.recorder.R;

class FilterSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final SettingActivity settingActivity;

    FilterSeekBarListener(SettingActivity settingActivity)
    {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic setProgress calls pass fromUser false and are ignored, so restoring slider
        // positions never rewrites currentColorSettings.
        if(!fromUser) return;
        // Progress is scaled by 100: 75 becomes 0.75. The float cast keeps the fraction, where
        // integer division would give 0. These values go only to currentColorSettings and are not saved
        // to preferences here.
        switch (seekBar.getId())
        {
            case R.id.sbRedShadow:
                settingActivity.currentColorSettings.redShadow = (float) progress / 100;
                break;
            case R.id.sbRedHighlight:
                settingActivity.currentColorSettings.redHighs = (float) progress / 100;
                break;
            case R.id.sbBlueShadow:
                settingActivity.currentColorSettings.blueShadow = (float) progress / 100;
                break;
            case R.id.sbBlueHighlight:
                settingActivity.currentColorSettings.blueHighs = (float) progress / 100;
                break;
            case R.id.sbGreenShadow:
                settingActivity.currentColorSettings.greenShadow = (float) progress / 100;
                break;
            case R.id.sbGreenHighlight:
                settingActivity.currentColorSettings.greenHighs = (float) progress / 100;
                break;
            case R.id.sbGreySaturation:
                settingActivity.currentColorSettings.desaturation = (float) progress / 100;
                break;
            case R.id.sbGreyBrightness:
                settingActivity.currentColorSettings.brightness = (float) progress / 100;
                break;
            case R.id.sbGreyContrast:
                settingActivity.currentColorSettings.contrast = (float) progress / 100;
                break;
            // A slider id not listed here changes nothing, even if this listener is attached to
            // it.
            default:
                break;
        }
    }

    /**
     * Left empty because values are applied on every progress change, so the start of a drag needs
     * no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Left empty, so nothing is committed when a drag ends; the last onProgressChanged value is
     * the one kept.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
