/*
 * Sizes the settings screen's camera preview from the measured size of previewLayout, so it must
 * run after that layout has its final size. It fits the largest 4:3 surface inside the area, minus
 * padding on each side. It then sets previewFrame to the surface plus padding and centres
 * settingPreview inside it. The results stay in SettingActivity's size fields.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import camera.vintage.vhs.recorder.R;

class PreviewLayoutUpdater implements Runnable
{
    final SettingActivity settingActivity;

    PreviewLayoutUpdater(SettingActivity settingActivity)
    {
        this.settingActivity = settingActivity;
    }

    @Override
    public void run()
    {
        settingActivity.previewWidth = settingActivity.previewLayout.getWidth();
        settingActivity.previewHeight = settingActivity.previewLayout.getHeight();
        int horizontalPadding = (int) (2 * settingActivity.getResources().getDimension(R.dimen.padding_cam_preview));
        // fit a 4:3 surface inside the available area
        settingActivity.surfaceHeight = (int) (settingActivity.previewHeight - 2 * settingActivity.getResources().getDimension(R.dimen.padding_cam_preview));
        settingActivity.surfaceWidth = settingActivity.surfaceHeight * 4 / 3;
        // Example with a padding of 10 px. An area of 1000x600 gives height 580 and width 773,
        // which fits under 980. An area of 600x600 gives width 773, which exceeds 580, so width
        // becomes 580 and height 435.
        if(settingActivity.surfaceWidth > settingActivity.previewWidth - horizontalPadding)
        {
            settingActivity.surfaceWidth = (int) (settingActivity.previewWidth - 2 * settingActivity.getResources().getDimension(R.dimen.padding_cam_preview));
            settingActivity.surfaceHeight = settingActivity.surfaceWidth * 3 / 4;
        }

        // horizontalPadding is added on both axes because the same padding dimension surrounds the
        // surface on every side.
        settingActivity.previewWidth = settingActivity.surfaceWidth + horizontalPadding;
        settingActivity.previewHeight = settingActivity.surfaceHeight + horizontalPadding;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingActivity.previewFrame.getLayoutParams();
        params.width = settingActivity.previewWidth;
        params.height = settingActivity.previewHeight;

        FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(settingActivity.surfaceWidth, settingActivity.surfaceHeight);
        surfaceParams.gravity = Gravity.CENTER;
        settingActivity.settingPreview.setLayoutParams(surfaceParams);
    }
}
