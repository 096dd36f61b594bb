/*
 * A Runnable that shows a short toast saying a file was deleted or cannot be read. It uses the
 * application context of the held WatchAndShareActivity.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.widget.Toast;

class FileDeletedToast implements Runnable
{
    final WatchAndShareActivity watchActivity;

    FileDeletedToast(WatchAndShareActivity watchActivity)
    {
        this.watchActivity = watchActivity;
    }

    @Override
    public void run()
    {
        Toast.makeText(watchActivity.getApplicationContext(),
                "File has been deleted or cannot be read!", Toast.LENGTH_SHORT).show();
    }
}
