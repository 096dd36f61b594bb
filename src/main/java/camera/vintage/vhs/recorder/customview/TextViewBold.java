/*
 * TextView that replaces its typeface with a font loaded from the app's assets in every
 * constructor.
 */
package camera.vintage.vhs.recorder.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewBold extends TextView{
	
	
	/**
	 * Builds a fresh Typeface from the asset on each call, overriding any typeface or style given
	 * in XML.
	 */
	public final void applyFont(Context context){ 
		   this.setTypeface(Typeface.createFromAsset(context.getAssets(), "wrmageda_wide.ttf"));
		}
		
	public TextViewBold(Context context) {
		super(context);
		applyFont(context);
	}

	
	 public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
	    }
	 
	 
	 public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);

	    }

}
