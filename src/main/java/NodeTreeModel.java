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
     * Calling moveParent with a null node first inserts an empty slot at the front of the root's
     * list when it has a first child.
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
    public final void moveNode(Object obj, Object obj1, Object obj2)
    {
        ((TreeNode2)obj).moveParent(((TreeNode2)obj1), ((TreeNode2)obj2));
    }

    final Object keyFor(Object obj, Object obj1)
    {
        return findDescendant(obj, obj1);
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

    public final TreeNode findDescendant(Object obj, Object obj1)
    {
        return ((TreeNode2)obj).findNode((TreeNode2)obj1);
    }

    /**
     * Returns null when the node's first child cannot be found under it.
     */
    public final TreeNode findFirstDescendant(Object obj)
    {
        TreeNode2 node = (TreeNode2)obj;
        return node.findNode((TreeNode2)node.getFirstParent());
    }

    boolean enabled;
}
