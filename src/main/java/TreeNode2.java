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
	Moves a node in a tree:
	moveChild(node, null)		moves node to the front of the list.
	moveChild(node, sibling)	moves node to just before sibling.
*/

    public abstract boolean moveChild(TreeNode2 treenodeinterface, TreeNode2 treenodeinterface1);

    public abstract Enumeration children();

    public abstract int childCount();

    public abstract HierarchyNode getFirstChildNode();

/**
	Returns the node for the object that is being looked for
	or null if it cannot be found.
*/

    public abstract TreeNode findNode(TreeNode2 treenodeinterface);
}
