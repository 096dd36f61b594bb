/*
 * Draws a white outline overlay made of a rectangle and a ring of four arcs around a point. It
 * stays hidden until setDrawing turns it on with the shapes to draw.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {
    private boolean visible;
    private Paint paint;

    private Rect bounds;
    private Point point;
    private RectF touchArea;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        visible = false;
    }

    /**
     * Stores the overlay state and builds a 60 by 60 square centred on point for the arcs; for
     * example, point (100, 200) gives x 70..130 and y 170..230. It does not invalidate, so the
     * change shows on the next redraw.
     */
    public void setDrawing(boolean visible, Rect bounds, Point point) {
        this.point = point;
        this.visible = visible;
        this.bounds = bounds;
        touchArea = new RectF(point.x - 30, point.y - 30, point.x + 30, point.y + 30);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (visible) {
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);

            // Each arc spans 60 degrees, measured clockwise from the 3 o'clock direction. This
            // leaves gaps of 40, 30, 30 and 20 degrees between the four arcs.
            canvas.drawArc(touchArea, 15, 60, false, paint);
            canvas.drawArc(touchArea, 115, 60, false, paint);
            canvas.drawArc(touchArea, 205, 60, false, paint);
            canvas.drawArc(touchArea, 295, 60, false, paint);

            canvas.drawPoint(point.x, point.y, paint);
        }
    }
}
