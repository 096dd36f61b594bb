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
        // The delete is skipped when holder.e() is not below the list size. The file is deleted
        // before its entry is removed from the list.
        if (deleteClick.holder.e() < deleteClick.holder.adapter.items.size()) {
            MediaUtils.deleteFile(((MediaItem) deleteClick.holder.adapter.items.get(deleteClick.holder.e())).getPath());
            deleteClick.holder.adapter.items.remove(deleteClick.holder.e());
            deleteClick.holder.adapter.c();
        }
    }
}
