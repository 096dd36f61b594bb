/*
 * Self-reposting Runnable that counts tenths of a second in recordSeconds and shows whole seconds
 * in timerText. Past the limit it stops reposting and shows the exit dialog.
 */
package camera.vintage.vhs.recorderlite.activity;

import camera.vintage.vhs.recorderlite.utils.MediaUtils;

class RecordTimer implements Runnable
{
    final MainActivity mainActivity;

    RecordTimer(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run()
    {
        // ticks every 100 ms; recording is limited to 15 seconds
        mainActivity.recordSeconds++;
        int currentSecond = mainActivity.recordSeconds / 10;
        mainActivity.timerText.setText(MediaUtils.formatSeconds(currentSecond));

        // recordSeconds 160 gives 16, the first value above 15, so the dialog appears at 16 shown
        // seconds.
        if(currentSecond > 15)
        {
            mainActivity.showExitDialog();
        }
        else mainActivity.handler.postDelayed(this, 100);
    }
}
