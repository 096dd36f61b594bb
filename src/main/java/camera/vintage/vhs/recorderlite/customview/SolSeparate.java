/*
 * Fills its whole bounds with one resource colour, giving a solid separator whose size comes
 * entirely from the layout.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import camera.vintage.vhs.recorder.R;

public class SolSeparate extends View {
    private Paint linePaint;

    public SolSeparate(Context context) {
        super(context);
        init(context);
    }

    public SolSeparate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SolSeparate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Prepares the paint once so onDraw only draws. FILL style makes drawRect paint the area
     * rather than an outline.
     */
    private void init(Context context) {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);

        // The color is read through the API that each version offers.
        if (Build.VERSION.SDK_INT < 23) {
            linePaint.setColor(context.getResources().getColor(R.color.color_seperate_s));
        } else {
            linePaint.setColor(context.getColor(R.color.color_seperate_s));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Covers 0..width by 0..height, so the separator follows whatever size the layout assigns.
        canvas.drawRect(0, 0, getWidth(), getHeight(), linePaint);
    }
}
