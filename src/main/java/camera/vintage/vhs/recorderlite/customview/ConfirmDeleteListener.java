/*
 * Callback for the two buttons of ConfirmDeleteDialog, one method per button.
 */
package camera.vintage.vhs.recorderlite.customview;

public interface ConfirmDeleteListener {

    void onConfirm();

    void onCancel();
}
