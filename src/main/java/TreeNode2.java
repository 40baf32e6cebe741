import java.util.Enumeration;

/**
          TreeNode2 - Type specific interface for trees.
          The methods here deal directly with the static structure
          of an addressable tree.
  */


public interface TreeNode2
    extends DisplayNode
{

/**
	Moves a link in the node's list of parents:
	moveParent(parent, null)	moves parent to the front of the list.
	moveParent(parent, sibling)	moves parent to just before sibling.
*/

    public abstract boolean moveParent(TreeNode2 parent, TreeNode2 sibling);

    public abstract Enumeration parents();

    public abstract int parentCount();

    public abstract HierarchyNode getFirstParent();

/**
	Returns the node for the object that is being looked for
	or null if it cannot be found.
*/

    public abstract TreeNode findNode(TreeNode2 parent);
}
