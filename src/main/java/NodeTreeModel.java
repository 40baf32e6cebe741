import java.util.Enumeration;

/**
          NodeTreeModel -
          This is the TreeModel for a TreeNode2 tree.
          The majority of these methods are wrappers for calls to methods of
          the TreeNode2 interface.
  */


public class NodeTreeModel extends TreeModel
    implements HierarchySource
{

    /**
     * Calling moveParent with a null parent first inserts an empty slot at the front of the root's
     * list when it has a parent.
     */
    public NodeTreeModel(TreeNode2 rootNode)
    {
        rootNode.moveParent(null, null);
        root = rootNode;
    }

    /**
     * With this constructor the model is disabled and rooted at a fresh node labelled "root".
     */
    public NodeTreeModel()
    {
        enabled = false;
        root = new ColorTreeNode("root", "root", null, null, true);
    }

    /**
     * All three arguments must be TreeNode2 instances or the casts throw ClassCastException.
     */
    public final void moveNode(Object node, Object parent, Object sibling)
    {
        ((TreeNode2)node).moveParent(((TreeNode2)parent), ((TreeNode2)sibling));
    }

    final Object keyFor(Object obj, Object parentKey)
    {
        return findOccurrence(obj, parentKey);
    }

    public final Enumeration getParents(Object obj)
    {
        return ((TreeNode2)obj).parents();
    }

    public final int getParentCount(Object obj)
    {
        return ((TreeNode2)obj).parentCount();
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final TreeNode findOccurrence(Object obj, Object parentKey)
    {
        return ((TreeNode2)obj).findNode((TreeNode2)parentKey);
    }

    /**
     * Returns null when the node cannot be found under its first parent.
     */
    public final TreeNode findFirstOccurrence(Object obj)
    {
        TreeNode2 node = (TreeNode2)obj;
        return node.findNode((TreeNode2)node.getFirstParent());
    }

    boolean enabled;
}
