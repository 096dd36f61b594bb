/*
 * Shows a yes/no delete confirmation built from a layout and reports the pressed button to an
 * optional ConfirmDeleteListener. The constructor builds the dialog once. Callers then set the
 * listener and call show. Each button press calls the listener first and then closes the dialog.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import camera.vintage.vhs.recorder.R;

public class ConfirmDeleteDialog implements View.OnClickListener {
    private ConfirmDeleteListener listener;
    private Context context;

    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    public ConfirmDeleteDialog(Context context) {
        this.context = context;
        buildDialog();
    }

    /**
     * Runs from the constructor, so show and dismiss work on a dialog that already exists. Calling
     * it again replaces the stored dialog and re-binds both buttons.
     */
    public void buildDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_comfirm_delete, null);

        builder = new AlertDialog.Builder(context);
        builder.setView(v);
        dialog = builder.create();
        // Back presses and outside taps close the dialog without reaching the listener, since no
        // cancel listener is attached.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // tvPhoto holds the cancel button and tvVideo holds the confirm button; both are routed to
        // onClick below.
        TextViewBold tvPhoto = (TextViewBold) v.findViewById(R.id.tvCancel);
        TextViewBold tvVideo = (TextViewBold) v.findViewById(R.id.tvOk);

        tvPhoto.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
    }

    public void setListener(ConfirmDeleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is called before dismiss, so it runs while the dialog is still showing.
        // With a null listener, a press only closes the dialog.
        switch (view.getId()) {
            case R.id.tvCancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.tvOk:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }
}
