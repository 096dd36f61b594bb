/*
 * Button that swaps its typeface for a font loaded from the app's assets. Every constructor path
 * applies it.
 */
package camera.vintage.vhs.recorder.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class SolButton extends android.widget.Button {

	
	/**
	 * Loads the typeface from assets on every call, so each instance builds its own Typeface.
	 */
	public final void applyFont(Context context) {
		this.setTypeface(Typeface.createFromAsset(context.getAssets(), "wrmageda_wide.ttf"));
	}
	
	
	public SolButton(Context context) {
		super(context);
		applyFont(context);
	}

	 public SolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
     }

	 public SolButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
	    
	 }
}
