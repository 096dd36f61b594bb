/*
 * Holds the views of one gallery cell and wires its listeners once, when the holder is created. A
 * tap or long press on the root goes to ItemClickListener or ItemLongClickListener, and the delete
 * icon goes to DeleteClickListener. Each listener gets this holder so it can read the current
 * adapter position and views at event time.
 */
package camera.vintage.vhs.recorderlite.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import camera.vintage.vhs.recorder.R;

public class MediaViewHolder extends RecyclerView.ViewHolder
{
    final GalleryAdapter adapter;
    ImageView mediaThumb;
    ImageView videoThumb;
    ImageView deleteButton;
    private RelativeLayout root;

    public MediaViewHolder(final GalleryAdapter adapter, View v)
    {
        super(v);
        this.adapter = adapter;
        root = (RelativeLayout) v.findViewById(R.id.rlRootItem);
        mediaThumb = (ImageView) v.findViewById(R.id.imgvMediaThumb);
        videoThumb = (ImageView) v.findViewById(R.id.imgvVideoThumb);
        deleteButton = (ImageView) v.findViewById(R.id.imgvDelete);
        // The delete icon starts hidden; binding and long presses decide when it appears.
        deleteButton.setVisibility(View.GONE);
        root.setOnClickListener(new ItemClickListener(this, adapter));
        root.setOnLongClickListener(new ItemLongClickListener(this, adapter));
        deleteButton.setOnClickListener(new DeleteClickListener(this, adapter));
    }
}
