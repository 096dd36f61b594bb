/*
 * Extends CheckBox rather than RadioButton, so it behaves as a checkbox. Each constructor applies
 * a font loaded from the app's assets.
 */
package camera.vintage.vhs.recorder.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SolRadioButton extends CheckBox{

	
	/**
	 * Reloads the asset font every time it is called and replaces whatever typeface the attributes
	 * set.
	 */
	public final void applyFont(Context context){ 
		   this.setTypeface(Typeface.createFromAsset(context.getAssets(), "wrmageda_wide.ttf"));
		}
			
	public SolRadioButton(Context context) {
		super(context);
		applyFont(context);
	}

	
	 public SolRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
	    }
	 
	 
	 public SolRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);

	    }
}
