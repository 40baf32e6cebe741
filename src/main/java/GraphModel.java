import java.util.Enumeration;

/**
 * GraphModel is the interface used for graph model construction.
 */

public interface GraphModel extends DataModel {
    /**
     * An edge joins a start node to an end node and carries edgeData.
     */
    public abstract void addEdge(	Object startNode,
					Object endNode,
					Object edgeData);

    public abstract Enumeration edgesOf(Object node);

    public abstract int degree(Object node);

    public boolean hasEdges();

/**
 * Get the edge connecting two nodes.
 *
 */
public TreeNode getEdge(Object node1, Object node2);

}
