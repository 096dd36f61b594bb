/*
 * Runnable that calls MainActivity.enableButtons, so the re-enable step can be posted to a
 * handler.
 */
package camera.vintage.vhs.recorderlite.activity;

class RecordStopper implements Runnable
{
    final MainActivity mainActivity;

    RecordStopper(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run()
    {
        mainActivity.enableButtons();
    }
}
