/*
 * Runnable that calls requestPermissions on the held StartActivity, so the request can be posted
 * or delayed.
 */
package camera.vintage.vhs.recorderlite.activity;

class StartActivityRunner implements Runnable
{
    final StartActivity startActivity;

    StartActivityRunner(StartActivity startActivity)
    {
        this.startActivity = startActivity;
    }

    @Override
    public void run() {
        startActivity.requestPermissions();
    }
}
