/*
 * Opens a ConfirmDeleteDialog when a gallery cell's delete icon is tapped. It attaches a
 * DeleteConfirmListener that removes the file and the list entry on confirmation. The dialog uses
 * the adapter's context, reached through the holder.
 */
package camera.vintage.vhs.recorderlite.gallery;

import android.view.View;

import camera.vintage.vhs.recorderlite.customview.ConfirmDeleteDialog;

class DeleteClickListener implements View.OnClickListener {
    final MediaViewHolder holder;
    final GalleryAdapter adapter;

    DeleteClickListener(MediaViewHolder holder, GalleryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(holder.adapter.context);
        dialog.show();
        dialog.setListener(new DeleteConfirmListener(this));
    }
}
