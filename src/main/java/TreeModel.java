import java.util.Enumeration;
import java.util.Vector;

/**
          TreeModel -
          The DataModel for a tree of DisplayNodes. Each node is its own key;
          the empty model holds a single blank root.
  */


public class TreeModel
    implements DataModel
{

    public TreeModel()
    {
        // All four fields are null, so the blank root has no parent and no children.
        root = new GraphNode(null, null, null, null);
    }

    public final void addListener(GraphListener graphlistener)
    {
        listeners.addElement(graphlistener);
    }

    public final Object getChild(Object obj, int i)
    {
        // Every key must be a HierarchyNode, since nodes serve as their own keys.
        return ((HierarchyNode)obj).childAt(i);
    }

    public final int countChildren(Object obj)
    {
        return ((HierarchyNode)obj).childCount();
    }

    public final Object getRoot()
    {
        return root;
    }

    public final TreeNode getNode(Object obj)
    {
        return (TreeNode)obj;
    }

    /**
     * A node's size is its descendant count.
     */
    public final int sizeOf(Object obj)
    {
        // Gives the same value as descendantCount.
        return descendantCount(obj);
    }

    /**
     * One incoming link from the parent, none for the root.
     */
    public final int getIncoming(Object obj)
    {
        return ((HierarchyNode)obj).parent() != null ? 1 : 0;
    }

    public final int getOutgoing(Object obj)
    {
        return countChildren(obj);
    }

    public final NodeAppearance getAppearance(Object obj)
    {
        return ((DisplayNode)obj).getStyle();
    }

    public final int descendantCount(Object obj)
    {
        // Reads getDepth of the node.
        return ((DisplayNode)obj).getDepth();
    }

    /**
     * Extended nodes carry an index slot, which marks them.
     */
    public final boolean isMarked(Object obj)
    {
        // Only nodes whose ports field is set count as marked.
        return ((GraphNode)obj).ports != null;
    }

    /**
     * Returns the sibling after child, or null after the last one.
     */
    final Object childAfter(Object obj, Object obj1)
    {
        HierarchyNode parentnode = (HierarchyNode)obj;
        // indexOfChild plus one is the position of the next sibling.
        return parentnode.childAt(parentnode.indexOfChild((HierarchyNode)obj1) + 1);
    }

    final Object parentOf(Object obj)
    {
        return ((HierarchyNode)obj).parent();
    }

    Object keyFor(Object obj, Object obj1)
    {
        // The parent is ignored: an object has one key whatever its parent.
        return obj;
    }

    /**
     * Enumerates every node top-down, the root first.
     */
    public final Enumeration nodes()
    {
        return new TraversalEnumerator(this, true);
    }

    DisplayNode root;
    /**
     * Listeners are only collected here.
     */
    private final Vector listeners = new Vector();
}
