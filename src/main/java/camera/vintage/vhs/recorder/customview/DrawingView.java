/*
 * Draws a selection overlay on top of other views: a rectangle outline plus four short arcs and a
 * dot around a center point, all in a 2 px white stroke. Callers push the rectangle, center and
 * on/off flag through setSelection, and onDraw reads that shared state on the next draw pass.
 * setSelection does not request a redraw itself.
 */
package camera.vintage.vhs.recorder.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {

    /**
     * Stays false until setSelection is called, so onDraw never touches selectRect or centerPoint
     * while they are still null.
     */
    public boolean drawEnabled;
    public Paint paint;
    public Rect selectRect;
    public Point centerPoint;

    /**
     * Square of side 60 centered on centerPoint. It is rebuilt on every setSelection call.
     */
    public RectF arcBounds;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);

        // Start out with nothing drawn
        drawEnabled = false;
    }

    /**
     * Call from outside class to turn drawing on and off.
     */
    public void setSelection(boolean isEnabled, Rect rectPosition, Point center) {
        centerPoint = center;
        drawEnabled = isEnabled;
        selectRect = rectPosition;
        // center must be non-null even when isEnabled is false. For center (100, 200) the bounds
        // are (70, 170, 130, 230), a circle of radius 30.
        arcBounds = new RectF(centerPoint.x - 30, centerPoint.y - 30, centerPoint.x + 30, centerPoint.y + 30);
    }

    @Override
    public void onDraw(Canvas c) {
        if (drawEnabled) {
            // Paint rectangle
            c.drawRect(selectRect.left, selectRect.top, selectRect.right, selectRect.bottom, paint);

            // Paint arcs around the center
            c.drawArc(arcBounds, 15, 60, false, paint);
            c.drawArc(arcBounds, 115, 60, false, paint);
            c.drawArc(arcBounds, 205, 60, false, paint);
            c.drawArc(arcBounds, 295, 60, false, paint);

            // Paint center point of the arcs
            c.drawPoint(centerPoint.x, centerPoint.y, paint);
        }
    }
}
