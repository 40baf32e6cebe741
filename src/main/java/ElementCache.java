import java.awt.Point;
import java.util.Vector;

/**
 * GraphCanvas's store of selected nodes. A cached node is skipped in the normal pass and drawn last,
 * at the geometry it had in the current pass. Each snapshot holds rx as its height and ry as its
 * width, as GraphCanvas reads them.
 */
class ElementCache
  {
  /**
   * Three parallel lists; index i of each belongs to the same node.
   */
  private Vector nodes,snapshots,focused;

  final void store(TreeNode node,Point startPoint,Point endPoint,int height,int width,boolean focus)
    {
    // Dropping an earlier entry first keeps one entry per occurrence, with the newest geometry.
    removeNode(node);
    nodes.addElement(node);
    snapshots.addElement(new DragSnapshot(startPoint,endPoint,width,height));
    focused.addElement(focus?Boolean.TRUE:Boolean.FALSE);
    }

  /**
   * True for a stored node, whose snapshot then takes the given geometry.
   */
  final boolean isCached(TreeNode node,Point startPoint,Point endPoint,int rx,int ry)
    {
    int i=indexOf(node);
    if (i==-1) return false;
    // ry goes where store puts the width and rx where it puts the height.
    snapshots.setElementAt(new DragSnapshot(startPoint,endPoint,ry,rx),i);
    return true;
    }

  // forgets where the stored nodes were drawn, so a node left out of the next pass is not drawn
  final void flush()
    {
    // A null startPoint marks a snapshot as not drawn in this pass.
    for (int i=0;i<snapshots.size();i++)
      ((DragSnapshot) snapshots.elementAt(i)).startPoint=null;
    }

  final void clear()
    {
    nodes.removeAllElements();
    snapshots.removeAllElements();
    focused.removeAllElements();
    }

  final boolean removeNode(TreeNode node)
    {
    int i=indexOf(node);
    if (i==-1) return false;
    nodes.removeElementAt(i);
    snapshots.removeElementAt(i);
    focused.removeElementAt(i);
    return true;
    }

  /**
   * Matches by key rather than by occurrence, so any occurrence of the object counts.
   */
  final boolean containsObject(Object obj)
    {
    for (int i=0;i<nodes.size();i++)
      if (get(i).getKey().equals(obj)) return true;
    return false;
    }

  /**
   * The first stored entry with the key decides, even if other occurrences are focused
   * differently.
   */
  final boolean isFocusObject(Object obj)
    {
    for (int i=0;i<nodes.size();i++)
      if (get(i).getKey().equals(obj)) return ((Boolean) focused.elementAt(i)).booleanValue();
    return false;
    }

  // occurrences are told apart by identity, as TreeNode.isSameOccurrence does
  private final int indexOf(TreeNode node)
    {
    for (int i=0;i<nodes.size();i++)
      if (node.isSameOccurrence(get(i))) return i;
    return -1;
    }

  final int size() { return nodes.size(); }

  final TreeNode get(int i) { return (TreeNode) nodes.elementAt(i); }

  final DragSnapshot getSnapshot(int i) { return (DragSnapshot) snapshots.elementAt(i); }

  ElementCache(int capacity)
    {
    // The capacity only sizes the lists at the start; they grow past it.
    nodes=new Vector(capacity);
    snapshots=new Vector(capacity);
    focused=new Vector(capacity);
    }
  }
