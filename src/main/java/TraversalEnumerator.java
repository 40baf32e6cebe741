import java.util.Enumeration;
import java.util.NoSuchElementException;

// Depth-first walk over the model's nodes. In top-down mode the nodes
// themselves are returned and only children whose parent link points back
// are followed; otherwise the model's key for each node is returned.
class TraversalEnumerator implements Enumeration
  {
  boolean hasNext,topDown;
  DisplayNode nextNode;
  Object currentNode;
  private final TreeModel model;

  /**
   * Returns the node after daNode, or null once climbing reaches a node whose parent is null.
   */
  final DisplayNode advance(DisplayNode daNode)
    {
    DisplayNode nextnode=null;

    if (topDown)
      {
      // Only a child whose parent() is daNode itself counts, so a subtree shared by two
      // occurrences is walked once. Others are skipped.
      nextnode=(DisplayNode) daNode.childAt(0);
      currentNode=daNode;

      while ((nextnode!=null)&&(daNode!=nextnode.parent()))
        nextnode=(DisplayNode) model.childAfter(daNode,nextnode);
      } else {
      // stepping down into the children of daNode?
      if (currentNode.equals(daNode.parent()))
        {
        nextnode=(DisplayNode) daNode.childAt(0);
        currentNode=daNode;
        } else {
        // for each traverse we need to know the current node
        // so that we know where we are
        nextnode=(DisplayNode) model.childAfter(currentNode,daNode);
        }
      }

    while (nextnode==null) // if we're through go up to ancestor that's not traversed and continue
      {
      Object parentkey=model.parentOf(currentNode);
      if (parentkey==null) break;

      nextnode=(DisplayNode) model.childAfter(parentkey,currentNode); // get the next in the parent
      if (topDown)
      while ((nextnode!=null)&&(parentkey!=nextnode.parent()))
        nextnode=(DisplayNode) model.childAfter(parentkey,nextnode);

      currentNode=parentkey; // current is the parent
      }

    return nextnode;
    }

public final Object nextElement()
  {
  if (!hasNext) throw new NoSuchElementException();
  Object obj;
  if (topDown)
    {
    obj=nextNode;
    } else {
    // The key is built with currentNode before advance rewrites it.
    obj=model.keyFor(nextNode,currentNode);
    }

  nextNode=advance(nextNode);
  hasNext=(nextNode!=null);

  return obj;
  }

public final boolean hasMoreElements()  { return hasNext; }

public TraversalEnumerator(TreeModel model,boolean topDown)
  {
  this.model=model;
  this.topDown=topDown;
  if (topDown)
    {
    // Top-down mode returns the root itself. Key mode starts at the root's first child, so the
    // root key is never returned.
    nextNode=model.root;
    currentNode=null;
    } else {
    currentNode=model.root;
    nextNode=(DisplayNode) model.root.childAt(0);
    }
  // A root without children gives an empty key enumeration.
  hasNext=(nextNode!=null);
  } /// --------------------------------------------------------------------------
  }
