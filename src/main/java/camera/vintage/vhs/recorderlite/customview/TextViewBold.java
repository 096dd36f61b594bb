/*
 * Text view whose text uses the wrmageda_wide.ttf asset font, applied by each constructor. The
 * dialogs use it for their clickable buttons.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewBold extends TextView {

    public TextViewBold(Context context) {
        super(context);
        applyTypeface(context);
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    /**
     * Loads the font from assets anew for each instance, then sets it as the view's typeface.
     */
    private void applyTypeface(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "wrmageda_wide.ttf");
        this.setTypeface(font);
    }

}
