/*
 * Shows a limit notice with got-it and upgrade buttons and forwards presses to an optional
 * LimitDialogListener. The constructor builds the dialog from the activity, and callers set the
 * listener and call show. Button presses do not close the dialog, so closing is left to the
 * listener or caller through dismiss.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.activity.MainActivity;

public class LimitDialog implements View.OnClickListener {
    private MainActivity activity;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private LimitDialogListener listener;

    public LimitDialog(MainActivity activity) {
        this.activity = activity;
        buildDialog();
    }

    /**
     * Uses the activity both to get the inflater and as the dialog's context. It runs from the
     * constructor, so show and dismiss find a built dialog.
     */
    public void buildDialog() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_limit, null);

        builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        dialog = builder.create();
        // Back presses and outside taps close the dialog silently, because no cancel listener is
        // attached and neither callback fires.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // tvPhoto holds the got-it button and tvVideo holds the upgrade button.
        TextViewBold tvPhoto = (TextViewBold) v.findViewById(R.id.tvGotIt);
        TextViewBold tvVideo = (TextViewBold) v.findViewById(R.id.tvUpgrade);

        tvPhoto.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
    }

    public void setListener(LimitDialogListener listener) {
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
        // Only reports the press; the dialog stays open until dismiss is called.
        switch (view.getId()) {
            case R.id.tvUpgrade:
                if (listener != null) {
                    listener.onUpgrade();
                }
                break;
            case R.id.tvGotIt:
                if (listener != null) {
                    listener.onGotIt();
                }
                break;
        }
    }
}
