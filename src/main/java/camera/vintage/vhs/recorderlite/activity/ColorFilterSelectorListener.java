/*
 * Handles taps on the colour-group image buttons. It resets the background of every button in
 * colorButtons, marks the tapped view as chosen and switches paramFlipper to that colour's page.
 * Red, green, blue and grey select children 0 to 3, so the flipper's child order must match.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.view.View;
import android.widget.ImageView;

import camera.vintage.vhs.recorder.R;

class ColorFilterSelectorListener implements ImageView.OnClickListener
{
    final SettingActivity settingActivity;

    ColorFilterSelectorListener(SettingActivity settingActivity)
    {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(View v)
    {
        for (ImageView button : settingActivity.colorButtons) {
            button.setBackgroundResource(R.drawable.item_unchoosed_square);
        }
        // This runs after the loop, so the tapped view keeps the chosen background even when it is
        // one of colorButtons.
        v.setBackgroundResource(R.drawable.item_choosed_square);

        switch (v.getId()) {
            case R.id.imgvBtnRed:
                settingActivity.paramFlipper.setDisplayedChild(0);
                break;
            case R.id.imgvBtnGreen:
                settingActivity.paramFlipper.setDisplayedChild(1);
                break;
            case R.id.imgvBtnBlue:
                settingActivity.paramFlipper.setDisplayedChild(2);
                break;
            case R.id.imgvBtnGrey:
                settingActivity.paramFlipper.setDisplayedChild(3);
                break;
            default:
                break;
        }
    }
}
