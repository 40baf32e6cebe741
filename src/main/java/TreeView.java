/*
 * Drawing and hit-testing contract for a tree view: it lays out, paints and links nodes, tracks
 * its size, and answers selection, expansion and visibility queries for nodes.
 */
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
     * Unlike findNodeByPosition, this search starts from a given node.
     */
    public abstract TreeNode findNodeAt(TreeNode node, int x, int y, boolean[] hits);

    public abstract TreeNode findNodeByPosition(int x, int y);

    /**
     * The view's width and height in pixels.
     */
    public abstract double getWidth();

    public abstract double getHeight();

    public abstract void reset();

    /**
     * These setters pair with getWidth and getHeight and also take doubles.
     */
    public abstract void setWidth(double width);

    public abstract void setHeight(double height);

    public abstract boolean containsObject(Object obj);

    /**
     * The three flags separate interactive, flat and full redraws.
     */
    public abstract void updateNode(TreeNode node, boolean isInteractive, boolean flat, boolean isFullRedraw);

    public abstract void drawImage(Image image, Graphics graphics, HyperTree tree);

    public abstract void layoutNode(int x, int y, TreeNode node, boolean focused);

    public abstract void drawRegion(int x1, int y1, int x2, int y2, TreeNode node);

    /**
     * The position, the center and the two radii describe where the selection is drawn.
     */
    public abstract void drawSelection(Point position, Point center, int rx, int ry, TreeNode node, boolean focused);

    /**
     * Parameters follow the bounding-box and angle order of Graphics.drawArc.
     */
    public abstract void drawLink(int x, int y, int width, int height, int startAngle, int arcAngle, TreeNode node);

    public abstract void paintTree(Graphics g);

    public abstract boolean isExpanded(TreeNode node);

    public abstract boolean isSelectedNode(TreeNode node);

    public abstract boolean isVisibleNode(TreeNode node);

    public abstract boolean hitTest(int dx, int dy);

    public abstract boolean selectNode(TreeNode node);
}
