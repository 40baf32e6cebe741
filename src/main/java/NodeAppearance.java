/*
 * Read access to a node's look (colors, label, tooltip, scale and images), with setters only for
 * the icon and the image.
 */
import java.awt.Color;
import java.awt.Image;

public interface NodeAppearance
{

    public abstract void setIcon(Image image);

    public abstract void setImage(Image image);

    /**
     * Three icon getters cover the selected, hover and default states.
     */
    public abstract Image getIconSelected();

    public abstract Image getImage();

    public abstract Color getBackground();

    public abstract Color getBorderColor();

    public abstract String getLabel();

    public abstract String getTooltip();

    public abstract Image getIconHover();

    public abstract float getScale();

    public abstract Color getForeground();

    public abstract Image getIconDefault();
}
