import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

/**
          TreeView:  A view for a tree of nodes, manages the graphical
          appearance for a particular tree.
  */


public interface TreeView
{

    /**
     * The boolean array lets a caller receive an extra flag from the search besides the returned
     * node.
     */
    public abstract TreeNode findNodeAt(TreeNode treenode, int i, int j, boolean[] aflag);

    /**
     * Returns the node at the given point, if any.
     */
    public abstract TreeNode findNodeByPosition(int i, int j);

    /**
     * The view's width and height in pixels.
     */
    public abstract double getWidth();

    public abstract double getHeight();

    /**
     * Resets the view's state.
     */
    public abstract void reset();

    public abstract void setWidth(double width);

    public abstract void setHeight(double height);

    /**
     * Reports whether the object is shown in this view.
     */
    public abstract boolean containsObject(Object obj);

    /**
     * The three flags select which parts of the node's state are updated.
     */
    public abstract void updateNode(TreeNode treenode, boolean flag, boolean flag1, boolean flag2);

    public abstract void drawImage(Image image, Graphics g, HyperTree hypertree);

    /**
     * Lays out the node at the given coordinates.
     */
    public abstract void layoutNode(int i, int j, TreeNode treenode, boolean flag);

    public abstract void drawRegion(int i, int j, int k, int l, TreeNode treenode);

    /**
     * Both points and the two ints give the selection's geometry for the node.
     */
    public abstract void drawSelection(Point point, Point point1, int i, int j, TreeNode treenode, boolean flag);

    /**
     * Draws a link for the node between the given coordinates.
     */
    public abstract void drawLink(int i, int j, int k, int l, int i1, int j1, TreeNode treenode);

    public abstract void paintTree(Graphics g);

    /**
     * Expansion, selection and visibility are each asked per node.
     */
    public abstract boolean isExpanded(TreeNode treenode);

    public abstract boolean isSelectedNode(TreeNode treenode);

    public abstract boolean isVisibleNode(TreeNode treenode);

    /**
     * Reports whether the given point hits something in the view.
     */
    public abstract boolean hitTest(int i, int j);

    /**
     * Returns whether the node was selected.
     */
    public abstract boolean selectNode(TreeNode treenode);
}
