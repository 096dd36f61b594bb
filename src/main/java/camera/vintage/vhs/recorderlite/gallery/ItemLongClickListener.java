/*
 * Shows the cell's delete icon and forwards the long press to the adapter's listener, if one is
 * set. The next bind of an unselected item hides the icon again.
 */
package camera.vintage.vhs.recorderlite.gallery;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final MediaViewHolder holder;
    final GalleryAdapter adapter;

    ItemLongClickListener(MediaViewHolder holder, GalleryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        holder.deleteButton.setVisibility(View.VISIBLE);
        if (holder.adapter.listener != null)
            holder.adapter.listener.onItemLongClick(holder.getAdapterPosition());
        // Returning false leaves the long press unhandled, so lifting the finger can still fire
        // the root's click listener.
        return false;
    }
}
