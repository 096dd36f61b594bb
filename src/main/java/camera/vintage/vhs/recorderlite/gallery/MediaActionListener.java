package camera.vintage.vhs.recorderlite.gallery;

public interface MediaActionListener
{
    /**
     * Positions come from holder.getAdapterPosition() at the moment of the click.
     */
    public void onItemClick(int position);
    public void onItemLongClick(int position);
}
