/*
 * Gives every laid-out RecyclerView item a gap on its right and bottom sides, both taken from the
 * margin_item_media dimension, and no gap to a view without a layout position.
 */
package camera.vintage.vhs.recorderlite.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import camera.vintage.vhs.recorder.R;

public class MarginDecoration extends RecyclerView.ItemDecoration {

    private int marginPixelSize;
    private int marginPixelOffset;

    public MarginDecoration(Context context) {
        // Pixel size rounds and keeps any non-zero value at least 1 px, while pixel offset
        // truncates, so a 7.5 px dimension yields 8 on the right and 7 below.
        marginPixelSize = context.getResources().getDimensionPixelSize(R.dimen.margin_item_media);
        marginPixelOffset=  context.getResources().getDimensionPixelOffset(R.dimen.margin_item_media);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        // NO_POSITION marks a view that isn't bound to an adapter position, such as one being
        // removed, so it gets zero insets.
        if (layoutParams.getViewLayoutPosition() == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
        } else {

            layoutParams.viewNeedsUpdate();

            outRect.left = 0;
            outRect.top = 0;
            outRect.right = marginPixelSize;
            outRect.bottom = marginPixelOffset;
        }
    }
}
