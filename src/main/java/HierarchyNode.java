/*
 * Navigation contract for trees: children by index or enumeration, and parent.
 */
import java.util.Enumeration;

public interface HierarchyNode
  {
  Enumeration nodes();
  int childCount();
  HierarchyNode parent();
  HierarchyNode childAt(int index);
  int indexOfChild(HierarchyNode child);
  }
