/**
 * Reference to a node.
 *
 */

public class NodeRef
{
   /**
    * Set once by the constructor and never reassigned; the public fields below are left for
    * callers to fill in.
    */
   private final NavigationHistory owner;
   public TreeNode node;
   public int startIndex;
   public int count;
   public double weight;

   private NodeRef(NavigationHistory treeowner)
   {
      owner = treeowner; 
   } 

   public NodeRef(NavigationHistory treeowner, Object ownercontext)
   {
      this(treeowner); 
   } 
}
