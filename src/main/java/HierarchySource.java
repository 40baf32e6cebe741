import java.util.Enumeration;

/**
          HierarchySource - the parent links of the objects in a tree whose
          objects may stand under more than one parent.
  */


public interface HierarchySource
{

    /**
     * Enumerates the parents of the object.
     */
    public abstract Enumeration getParents(Object obj);

    /**
     * Counts the parents of the object.
     */
    public abstract int getParentCount(Object obj);

    /**
     * Returns the occurrence of the object under the given parent.
     */
    public abstract TreeNode findOccurrence(Object obj, Object parentKey);
}
