package camera.vintage.vhs.recorderlite.gallery;

import camera.vintage.vhs.recorderlite.customview.ConfirmDeleteListener;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;

class DeleteConfirmListener implements ConfirmDeleteListener {
    final DeleteClickListener deleteClick;

    DeleteConfirmListener(DeleteClickListener deleteClick) {
        this.deleteClick = deleteClick;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        // The delete is skipped when holder.getAdapterPosition() is not below the list size. The file is deleted
        // before its entry is removed from the list.
        if (deleteClick.holder.getAdapterPosition() < deleteClick.holder.adapter.items.size()) {
            MediaUtils.deleteFile(deleteClick.holder.adapter.items.get(deleteClick.holder.getAdapterPosition()).getPath());
            deleteClick.holder.adapter.items.remove(deleteClick.holder.getAdapterPosition());
            deleteClick.holder.adapter.notifyDataSetChanged();
        }
    }
}
