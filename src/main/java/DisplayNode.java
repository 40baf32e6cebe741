public interface DisplayNode
    extends NodeInterface
{

    /**
     * Gives the appearance used to draw this node.
     */
    public abstract NodeAppearance getStyle();

    /**
     * Gives the node's depth.
     */
    public abstract int getDepth();
}
