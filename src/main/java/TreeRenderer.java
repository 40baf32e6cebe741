import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * Extends ImageObserver so the renderer is told as node images load.
 */
public interface TreeRenderer extends ImageObserver {
  /** Returns the appearance used to paint the node */
  public NodeAppearance getNodeView(Object node, Graphics g);

  /** Returns the shape used to paint the node */
  public Colorable getNodeShape(TreeNode node, Graphics g);

  /** Called to paint to the HyperTree component */
  public void paintTree(Graphics g);
}
