/*
 * Callback for the three choices of RatingDialog; onLater also fires when the dialog is cancelled.
 */
package camera.vintage.vhs.recorderlite.customview;

public interface RatingListener {

    void onLater();

    void onNo();

    void onRate();
}
