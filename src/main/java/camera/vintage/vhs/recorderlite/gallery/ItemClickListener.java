/*
 * Forwards a tap on a gallery cell to the adapter's MediaActionListener with the holder's current
 * adapter position. The tap is ignored while no listener is set. The position can be NO_POSITION
 * (-1) while a layout is pending.
 */
package camera.vintage.vhs.recorderlite.gallery;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final MediaViewHolder holder;
    final GalleryAdapter adapter;

    ItemClickListener(MediaViewHolder holder, GalleryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null)
            holder.adapter.listener.onItemClick(holder.getAdapterPosition());
    }
}
