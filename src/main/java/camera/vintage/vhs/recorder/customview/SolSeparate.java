/*
 * Solid-color separator view. It builds one fill paint at construction from a color resource and
 * paints its whole measured area with it on every draw.
 */
package camera.vintage.vhs.recorder.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import camera.vintage.vhs.recorder.R;

/**
 * View that fills its whole area as a separator.
 */
public class SolSeparate extends View {

	public Paint paint;

	public SolSeparate(Context context) {
		super(context);
		initPaint(context);
	}

	public SolSeparate(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public SolSeparate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}
	public final void initPaint(Context context){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Context.getColor exists only from API 23 (M). Older devices go through the deprecated
		// Resources.getColor with the same resource.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 
			paint.setColor(context.getResources().getColor(R.color.color_seperate_s));
		else
			paint.setColor(context.getColor(R.color.color_seperate_s));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Uses the view's current width and height, so the fill always matches the laid-out size.
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
	}
}
