/*
 * Check box whose label uses the wrmageda_wide.ttf asset font. Every constructor applies the font,
 * so XML and code creation behave alike.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SolCheckBox extends CheckBox {

	public SolCheckBox(Context context) {
		super(context);
		applyTypeface(context);
	}

	public SolCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	public SolCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context);
	}

	/**
	 * Loads the font from assets anew for each instance, then sets it as the label typeface.
	 */
	private void applyTypeface(Context context) {
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"wrmageda_wide.ttf");
		this.setTypeface(font);
	}

}
