/**
 * A hierarchy node that also reports a display style and depth.
 */
public interface DisplayNode
    extends HierarchyNode
{

    public abstract NodeAppearance getStyle();

    public abstract int getDepth();
}
