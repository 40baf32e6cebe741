/*
 * Interface for objects whose single color can be set and read.
 */
import java.awt.Color;

public interface Colorable
{

    public abstract void setColor(Color color);

    public abstract Color getColor();
}
