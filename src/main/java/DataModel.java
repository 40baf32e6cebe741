/**
 * Tree-shaped data source: children are fetched by parent key and index, and each key yields
 * counts, size, appearance and a marked flag.
 */
public interface DataModel
  {
  void addListener(GraphListener listener);
  Object getChild(Object parent,int index);
  int countChildren(Object parent);
  Object getRoot();
  TreeNode getNode(Object key);
  int sizeOf(Object key);
  int getIncoming(Object key);
  int getOutgoing(Object key);
  NodeAppearance getAppearance(Object key);
  int descendantCount(Object key);
  boolean isMarked(Object key);
  }
