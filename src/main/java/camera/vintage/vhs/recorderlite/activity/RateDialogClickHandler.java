/*
 * Handles the two buttons of a LimitDialog. onGotIt only dismisses the dialog. onUpgrade dismisses
 * it and then opens a fixed store details page through a market: URI with ACTION_VIEW.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.content.Intent;
import android.net.Uri;

import camera.vintage.vhs.recorderlite.customview.LimitDialog;
import camera.vintage.vhs.recorderlite.customview.LimitDialogListener;

class RateDialogClickHandler implements LimitDialogListener
{
    final MainActivity mainActivity;
    final LimitDialog dialog;

    RateDialogClickHandler(MainActivity mainActivity, LimitDialog dialog)
    {
        this.mainActivity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public void onGotIt()
    {
        dialog.dismiss();
    }

    @Override
    public void onUpgrade()
    {
        dialog.dismiss();
        // FLAG_ACTIVITY_NEW_TASK launches the store view in its own task.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToMarket.setData(Uri.parse("market://details?id=camera.vintage.vhs.video"));
        mainActivity.startActivity(goToMarket);

    }
}
