/*
 * Plain holder for one gallery entry: a type code, a file path and a selection flag that the
 * adapter reads when binding. The type is 0 and the path null until they are set.
 */
package camera.vintage.vhs.recorderlite.gallery;

public class MediaItem
{
    private int type;
    private String path;
    private boolean selected = false;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isSelected()
    {
        return selected;
    }
}
