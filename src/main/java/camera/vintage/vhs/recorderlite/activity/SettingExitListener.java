/*
 * Dialog click handler that calls finishAffinity on SettingActivity, closing it and the activities
 * below it with the same affinity, whatever button was pressed.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.content.DialogInterface;

class SettingExitListener implements DialogInterface.OnClickListener
{
    final SettingActivity settingActivity;

    SettingExitListener(SettingActivity settingActivity)
    {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        settingActivity.finishAffinity();
    }
}
