/*
 * SeekBar turned on its side: measure and size callbacks give the horizontal bar swapped width and
 * height, and onDraw rotates the canvas. Touches are turned into progress from the vertical
 * position, with the top as the maximum. The change listener is kept in its own field and called
 * from onTouchEvent, sending start, change and stop events. setProgress re-runs onSizeChanged so
 * the rotated drawing refreshes.
 */
package camera.vintage.vhs.recorderlite.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    /**
     * Last value sent to onProgressChanged, starting at 0, so a move that lands on the same value
     * sends nothing.
     */
    private int lastProgress = 0;
    private OnSeekBarChangeListener seekListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and then shifting by the height maps the bar's start to the
        // bottom edge and its end to the top. Progress therefore grows upward, matching
        // onTouchEvent.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the horizontal bar with the specs exchanged, then exchanges the result, so the
        // bar's length follows the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped so the base class lays out the track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // ACTION_DOWN has no break, so after starting tracking it also runs the move handling for
        // the first touch point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                seekListener.onStartTrackingTouch(this);
                setPressed(true);
                setSelected(true);
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);

                // Maps y to progress, inverted. With max 100 and height 400, a y of 100 gives 100
                // - 25 = 75, and a y of -20 gives 105, which is clamped to 100.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                // Ensure progress stays within boundaries
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > getMax()) {
                    progress = getMax();
                }
                // Draw progress back
                setProgress(progress);

                if (progress != lastProgress) {
                    lastProgress = progress;
                    seekListener.onProgressChanged(this, progress, true);
                }
                // Refresh the rotated drawing
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;

            case MotionEvent.ACTION_UP:
                // Sets the final value from the lift point and reports the stop; no
                // onProgressChanged is sent for this step.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                seekListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // Returns true for every action while enabled, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Keeps the listener here instead of passing it to the base class, so only this class's
        // touch handling notifies it.
        this.seekListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Re-runs onSizeChanged after each change so the rotated bar redraws, including when
        // progress is set from code.
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

}
