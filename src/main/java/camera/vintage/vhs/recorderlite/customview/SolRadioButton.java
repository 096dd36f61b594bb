/*
 * CheckBox subclass, so it toggles like a check box, with its label set in the wrmageda_wide.ttf
 * asset font. Every constructor applies the font.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SolRadioButton extends CheckBox {

	public SolRadioButton(Context context) {
		super(context);
		applyTypeface(context);
	}

	public SolRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	public SolRadioButton(Context context, AttributeSet attrs, int defStyle) {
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
