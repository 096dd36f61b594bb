/*
 * Separator that draws two horizontal gradients and a vertical line. The widths come from a
 * dimension resource, not from the view's laid-out width. init computes the width and builds both
 * shaders once, and onDraw reuses a single paint, swapping shaders between the two fills and
 * finishing with the line on top.
 */
package camera.vintage.vhs.recorder.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import camera.vintage.vhs.recorder.R;

/**
 * Separator view: transparent-to-black gradient over the first 4/5 of the
 * separate width, black-to-transparent over the rest, and a line at 4/5.
 */
public class SolSeparateLeft extends View {

	public Paint linePaint;
	public Paint fadePaint;
	public Shader leftShader;
	public Shader rightShader;
	/**
	 * Pixel value of R.dimen.separate_v, read once. Changing the view's layout width does not
	 * change what is drawn, and anything wider than this stays unpainted.
	 */
	public double separateWidth;

	public SolSeparateLeft(Context context) {
		super(context);
		init(context);
	}

	public SolSeparateLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SolSeparateLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressWarnings("deprecation")
	public final void init(Context context) {
		separateWidth = context.getResources().getDimension(R.dimen.separate_v);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			linePaint.setColor(context.getResources().getColor(R.color.color_seperate));
		else
			linePaint.setColor(context.getColor(R.color.color_seperate));

		fadePaint = new Paint();
		fadePaint.setDither(true);
		// The split point is 4/5 of the width truncated to int. With a width of 10.5 px the split
		// is (int) 8.4 = 8, so the left gradient covers 0..8 and the right one 8..10.
		leftShader = new LinearGradient(0, 0, (int) (separateWidth * (double) 4 / (double) 5), 0, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.MIRROR);
		rightShader = new LinearGradient((int) (separateWidth * (double) 4 / (double) 5), 0, (int) separateWidth, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.MIRROR);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h;
		h = this.getHeight();
		// fadePaint is shared, so the shader must be set right before each rect or both fills
		// would use the same gradient.
		fadePaint.setShader(leftShader);
		canvas.drawRect(0, 0, (int) (separateWidth * (double) 4 / (double) 5), h, fadePaint);
		fadePaint.setShader(rightShader);
		canvas.drawRect((int) (separateWidth * (double) 4 / (double) 5), 0, (int) separateWidth, h, fadePaint);
		// Drawn after both fills so the line stays visible at the split. Its height follows
		// getHeight(), unlike the widths.
		canvas.drawLine(((int) (separateWidth * (double) 4 / (double) 5)), 0, ((int) (separateWidth * (double) 4 / (double) 5)), h, linePaint);

	}
}
