/**
 * Node in a tree: gives its parent, data, key, vertex and shape, sets data, compares occurrences.
 */
public interface TreeNode {

    public abstract void setData(Object data);
    public TreeNode getParent();
    public abstract Object getData();
    public abstract Colorable getShape();
    public abstract Object getKey();
    public abstract Object getVertex();
    public abstract boolean isSameOccurrence(TreeNode node);
}
