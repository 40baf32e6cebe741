/**
 * Marks one collapsed node of a HyperTree. It equals its node, so the tree's table of states can be
 * asked for the node directly.
 */
final class NodeState
  {
  final HyperTree tree;
  final TreeNode node;

  /**
   * Matches its node by identity, so a lookup keyed by the node finds this state.
   */
  public final boolean equals(Object obj) { return obj==node || obj==this; }

  /**
   * Uses the node's hash so that lookup lands in the node's bucket.
   */
  public final int hashCode() { return node.hashCode(); }

  NodeState(HyperTree tree,TreeNode node)
    {
    this.tree=tree;
    this.node=node;
    }
  }
