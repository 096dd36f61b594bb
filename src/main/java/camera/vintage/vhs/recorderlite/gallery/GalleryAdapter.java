/*
 * Feeds a RecyclerView grid of photo and video thumbnails from a list of MediaItem. The
 * constructor fixes a square cell size from the given width. Each bind loads the file into
 * mediaThumb through Universal Image Loader, using photo or video display options. It then sets
 * the play overlay and the delete icon from the item's type and selection. Holders are inflated
 * from grid_media_item and receive this adapter, so their listeners can read items, context and
 * listener.
 */
package camera.vintage.vhs.recorderlite.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter
{
    List<MediaItem> items;
    Context context;
    MediaActionListener listener;
    private int thumbSize;
    private ImageLoader imageLoader;
    private DisplayImageOptions photoOptions;
    private DisplayImageOptions videoOptions;

    public GalleryAdapter(Context context, List<MediaItem> items, int width)
    {
        this.items = items;
        this.context = context;

        photoOptions = MediaUtils.imageDisplayOptions();
        videoOptions = MediaUtils.videoDisplayOptions();
        imageLoader = ImageLoader.getInstance();

        // four thumbnails per row, minus the item margins
        thumbSize = (width - (int) context.getResources().getDimension(R.dimen.margin_item_media) * 5) / 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public void bindItem(MediaViewHolder holder, int position)
    {
        MediaItem item = items.get(position);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thumbSize);
        holder.itemView.setLayoutParams(layoutParams);
        holder.mediaThumb.setMaxWidth(thumbSize);
        holder.mediaThumb.setMaxHeight(thumbSize);
        // type 1000 is a photo, 1001 a video
        if(item.getType() == 1000)
        {
            imageLoader.displayImage("file://" + item.getPath(), holder.mediaThumb, photoOptions);
            holder.videoThumb.setVisibility(View.INVISIBLE);
        }
        else
        {
            imageLoader.displayImage("file://" + item.getPath(), holder.mediaThumb, videoOptions);
            holder.videoThumb.setVisibility(View.VISIBLE);
        }
        // Selection overrides the overlay set above. A selected video hides the play overlay and
        // shows the delete icon. An unselected item hides the delete icon with GONE.
        if(item.isSelected())
        {
            if(item.getType() == 1001) holder.videoThumb.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            if(item.getType() == 1001) holder.videoThumb.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    public void setListener(MediaActionListener listener)
    {
        this.listener = listener;
    }

    public void setItems(List<MediaItem> items)
    {
        // Only the list reference is swapped; the RecyclerView redraws only after a notify call.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((MediaViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        // items must be non-null, because size() is called on it directly.
        return items.size();
    }

    public MediaViewHolder createHolder(ViewGroup parent, int viewTypeId) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_media_item, parent, false);

        // The holder is given this adapter so that its click listeners can reach items and
        // listener.
        return new MediaViewHolder(this, v);
    }
}
