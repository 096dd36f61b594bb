/*
 * Callback for the upgrade and got-it buttons of LimitDialog.
 */
package camera.vintage.vhs.recorderlite.customview;

public interface LimitDialogListener {

    void onUpgrade();

    void onGotIt();
}
