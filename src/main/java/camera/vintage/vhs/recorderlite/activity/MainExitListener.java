/*
 * Dialog click handler that calls finishAffinity, closing MainActivity and the activities below it
 * with the same affinity. It ignores which button was pressed.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.content.DialogInterface;

class MainExitListener implements DialogInterface.OnClickListener
{
    final MainActivity mainActivity;

    MainExitListener(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        mainActivity.finishAffinity();
    }
}
