/*
 * Abstract base holding a position, a size and a visibility flag; new instances start visible at 0
 * by 0.
 */
package unnamed;

public abstract class Sprite
{

    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    protected boolean visible;

    public Sprite()
    {
        visible = true;
        setWidth(0);
        setHeight(0);
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    /**
     * Negative sizes throw IllegalArgumentException, so width and height stay zero or above.
     */
    protected void setWidth(int width)
    {
        if (width < 0)
            throw new IllegalArgumentException();
        else
            this.width = width;
    }

    protected void setHeight(int height)
    {
        if (height < 0)
            throw new IllegalArgumentException();
        else
            this.height = height;
    }
}
