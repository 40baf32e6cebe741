/**
 * Children are addressed by parent plus index. getRoot gives the starting node.
 */
public interface DataModel
  {
  void addListener(GraphListener listener);
  Object getChild(Object parent,int index);
  int countChildren(Object parent);
  Object getRoot();
  }
