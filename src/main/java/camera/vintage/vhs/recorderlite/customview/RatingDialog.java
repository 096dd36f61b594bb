/*
 * Shows a rating prompt with later, no and rate buttons and forwards each press to an optional
 * RatingListener. The dialog is built once in the constructor. Cancelling it by back press or
 * outside tap goes through RatingCancelListener and counts as later. Button presses do not close
 * the dialog, so the listener or caller must call dismiss.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.activity.MainActivity;

public class RatingDialog implements View.OnClickListener {
    /**
     * Package-private so RatingCancelListener can read it when the dialog is cancelled. When it is
     * null, presses and cancels are ignored.
     */
    RatingListener listener;
    private MainActivity activity;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    public RatingDialog(MainActivity activity) {
        this.activity = activity;
        buildDialog();
    }

    public void buildDialog() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_rating, null);

        builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Attached before any show, so every cancel reports onLater. An explicit dismiss call does
        // not count as a cancel and reports nothing.
        dialog.setOnCancelListener(new RatingCancelListener(this));

        TextViewBold tvLater = (TextViewBold) v.findViewById(R.id.tvLater);
        TextViewBold tvNo = (TextViewBold) v.findViewById(R.id.tvNo);
        TextViewBold tvRate = (TextViewBold) v.findViewById(R.id.tvRate);

        tvLater.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        tvRate.setOnClickListener(this);
    }

    public void setListener(RatingListener listener) {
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
        // Only reports the press; the dialog stays open, so further presses still reach the
        // listener.
        switch (view.getId()) {
            case R.id.tvLater:
                if (listener != null) {
                    listener.onLater();
                }
                break;
            case R.id.tvNo:
                if (listener != null) {
                    listener.onNo();
                }
                break;
            case R.id.tvRate:
                if (listener != null) {
                    listener.onRate();
                }
                break;
        }
    }
}
