/*
 * Text view whose text uses the wrmageda_wide.ttf asset font. Every constructor applies the font,
 * so XML and code creation behave alike.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRegular extends TextView {

	public TextViewRegular(Context context) {
		super(context);
		applyTypeface(context);
	}

	public TextViewRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	public TextViewRegular(Context context, AttributeSet attrs, int defStyle) {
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
