/*
 * Draws a vertical separator made of two horizontal gradients meeting at a thin line, sized by the
 * separate_v dimension rather than the view's width. The fill fades from transparent to black over
 * the first fifth of that width, then fades back to transparent over the rest. A
 * separator-coloured line marks where the two fades meet, near the left edge. The shaders are
 * built once in init and swapped on the shared fill paint during each draw.
 */
package camera.vintage.vhs.recorderlite.customview;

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

public class SolSeparateRight extends View {
    private Paint strokePaint;
    private Paint fillPaint;
    private Shader leftShader;
    private Shader rightShader;
    /**
     * Pixel size read from resources; init and onDraw both derive the split point from it.
     */
    private double separatorWidth;

    public SolSeparateRight(Context context) {
        super(context);
        init(context);
    }

    public SolSeparateRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SolSeparateRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        separatorWidth = context.getResources().getDimension(R.dimen.separate_v);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        if (Build.VERSION.SDK_INT < 23) {
            strokePaint.setColor(context.getResources().getColor(R.color.color_seperate));
        } else {
            strokePaint.setColor(context.getColor(R.color.color_seperate));
        }

        fillPaint = new Paint();
        fillPaint.setDither(true);
        // The split point sits at one fifth of the width; with a width of 10 px, leftX is 2 and
        // rightX is 10, so the fade-in covers 0..2 and the fade-out 2..10.
        int leftX = (int) (separatorWidth * 1 / 5);
        int rightX = (int) separatorWidth;

        leftShader = new LinearGradient(0, 0, leftX, 0, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.MIRROR);
        rightShader = new LinearGradient(leftX, 0, rightX, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int h = getHeight();

        // Recomputes the same split as init so the rectangles line up exactly with the gradient
        // spans.
        int index = (int) (separatorWidth * 1 / 5);
        fillPaint.setShader(leftShader);
        canvas.drawRect(0, 0, index, h, fillPaint);

        // The shader must be swapped between the two rectangles because both share fillPaint.
        fillPaint.setShader(rightShader);
        canvas.drawRect(index, 0, (int) separatorWidth, h, fillPaint);

        canvas.drawLine(index, 0, index, h, strokePaint);
    }
}
