/*
 * Turns a cancel of RatingDialog into the same onLater callback as its later button, after logging
 * it. The owner's listener is read at cancel time, so one set after construction is still used.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.content.DialogInterface;
import android.util.Log;

class RatingCancelListener implements DialogInterface.OnCancelListener {
    final RatingDialog owner;

    RatingCancelListener(RatingDialog p) {
        owner = p;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("DIALOG", "CANCEL");
        if (owner.listener != null) {
            owner.listener.onLater();
        }
    }
}
