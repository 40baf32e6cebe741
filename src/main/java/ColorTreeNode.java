import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
          ColorTreeNode - Represents a node in a tree of addressable objects.
          A node normally has a single parent; once it is attached under more
          than one node, all of them are kept in a list.
  */


public class ColorTreeNode extends GraphNode
    implements TreeNode2
{

    /**
     * The list of parents starts null; the single-parent field holds the only link until a second
     * one arrives.
     */
    public ColorTreeNode(String s, String s1, Color color, Color color1, boolean flag)
    {
        super(s, s1, color, color1, flag);
        children = null;
    }

    public ColorTreeNode(String s, String s1, Color color, Color color1)
    {
        this(s, s1, color, color1, false);
    }

    /**
     * Looks through the first parent's nodes for one equal to this node; returns this node itself
     * when there is no list or no match.
     */
    final ColorTreeNode findFirstChildNode()
    {
        if(children != null && children.size() > 0) 
        {
            Enumeration enumeration = ((TreeNode2)children.firstElement()).nodes();
            Object obj;
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                if(equals(obj = enumeration.nextElement()))
                    return (ColorTreeNode)obj;
            } while(true);
        }
        return this;
    }

    /**
     * With no list, the inherited first child is returned; an empty list gives null. The first
     * entry may be the null slot added by moveChild.
     */
    public final Object getFirstChildObject()
    {
        if(children == null)
            return super.parent();
        if(children.size() == 0)
            return null;
        else
            return children.firstElement();
    }

    /**
     * A node with no first child is added directly. Otherwise a new node shares the given node's
     * parent list, child nodes and weight, so changes to either show in both.
     */
    public final boolean addChild(TreeNode2 treenodeinterface, int i)
    {
        if(treenodeinterface.getFirstChildNode() == null)
            return insertChild(treenodeinterface, i);
        ColorTreeNode colortreenode = (ColorTreeNode)copy();
        ColorTreeNode colortreenode1 = (ColorTreeNode)treenodeinterface;
        colortreenode1.attachChild(this);
        childNodes.insertElementAt(colortreenode, i);
        colortreenode.children = colortreenode1.children;
        colortreenode.childNodes = colortreenode1.childNodes;
        colortreenode.attributes = colortreenode1.attributes;
        colortreenode.parentNode = this;
        colortreenode.ports = ports;
        return true;
    }

    /**
     * Clears both parent links of the added node before the inherited add runs.
     */
    public final boolean insertChild(Object obj, int i)
    {
        ColorTreeNode colortreenode = (ColorTreeNode)obj;
        colortreenode.parentNode = null;
        colortreenode.children = null;
        return super.insertChild(obj, i);
    }

    public final GraphNode copy()
    {
        return new ColorTreeNode(null, null, null, null, false);
    }

    /**
     * The first link goes into the single field; a second one moves both into a list of initial
     * size 2, keeping the earlier link first.
     */
    final boolean attachChild(ColorTreeNode colortreenode)
    {
        if(children == null) 
        {
            if(parentNode == null) 
            {
                parentNode = colortreenode;
                return true;
            }
            children = new Vector(2);
            children.addElement(parentNode);
        }
        children.addElement(colortreenode);
        return true;
    }

    /**
     * Without a list this yields a one-element enumeration of the first child, which may be null.
     */
    public final Enumeration children()
    {
        Vector vector;
        if(children == null) 
        {
            vector = new Vector(1);
            vector.addElement(getFirstChildNode());
        } else
        {
            vector = children;
        }
        return vector.elements();
    }

    /**
     * Counts the parent links: 0 or 1 without a list, else the list size, including any null slot.
     */
    public final int childCount()
    {
        if(children == null)
            return parentNode != null ? 1 : 0;
        else
            return children.size();
    }

    public final HierarchyNode getFirstChildNode()
    {
        return (HierarchyNode)getFirstChildObject();
    }

    /**
     * Resolves the parent through its first child node, so the result may be the parent itself.
     */
    public final TreeNode getParentNode()
    {
        if(parentNode == null)
            return null;
        else
            return ((ColorTreeNode)parentNode).findFirstChildNode();
    }

    /**
     * Links are compared by equals, so an equal but distinct node matches too. A null argument
     * with a list present throws NullPointerException on the equals call.
     */
    public final TreeNode findNode(TreeNode2 treenodeinterface)
    {
        if(parentNode == treenodeinterface || treenodeinterface != null && treenodeinterface.equals(parentNode)) 
            return this;
        if(children == null)
            return null;
        Enumeration enumeration = children.elements();
        HierarchyNode obj;
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            // Once one list entry matches, the search ends there: null is returned if that entry's
            // nodes hold none equal to this node.
            if(treenodeinterface.equals(obj = (HierarchyNode)enumeration.nextElement())) 
            {
                Object obj1;
                do
                {
                    Enumeration enumeration1 = obj.nodes();
                    do
                    {
                        if(!enumeration1.hasMoreElements())
                            break;
                        TreeNode2 treenodeinterface1 = (TreeNode2)enumeration1.nextElement();
                        if(!equals(treenodeinterface1))
                            continue;
                        obj1 = (TreeNode)treenodeinterface1;
                        return ((TreeNode) (obj1));
                    } while(true);
                    obj1 = null;
                    return ((TreeNode) (obj1));
                } while(true);
            }
        } while(true);
        return null;
    }

    public final boolean moveChild(TreeNode2 treenodeinterface, TreeNode2 treenodeinterface1)
    {
        // Only the null-node case adds a slot; it turns a single link into a list of [null,
        // parentNode] and clears the field.
        if(treenodeinterface == null) 
        {
            // a null node inserts an empty slot at the front
            if(getFirstChildObject() != null) 
            {
                if(children == null) 
                {
                    children = new Vector(2);
                    children.addElement(null);
                    children.addElement(parentNode);
                } else
                {
                    children.insertElementAt(null, 0);
                }
                parentNode = null;
            }
            return true;
        }
        // Without a list the only success is moving the single parentNode to the front, which changes
        // nothing.
        if(children == null) 
        {
            if(treenodeinterface1 == null && treenodeinterface.equals(parentNode))
                return true;
            else
                return false;
        }
        if(children.indexOf(treenodeinterface) == -1)
            return false;
        if(treenodeinterface1 == null) 
        {
            int i;
            // A null slot at index 0 stays in front, so the node goes to index 1; otherwise to
            // index 0.
            if(children.firstElement() != null)
                i = 0;
            else
                i = 1;
            children.removeElement(treenodeinterface);
            children.insertElementAt(treenodeinterface, i != 0 ? 1 : 0);
            return true;
        }
        if(children.indexOf(treenodeinterface1) == -1)
            return false;
        // The index is taken after removal, so the node lands just before the sibling, e.g. [a, b,
        // c] moving c before a gives [c, a, b].
        children.removeElement(treenodeinterface);
        children.insertElementAt(treenodeinterface, children.indexOf(treenodeinterface1));
        return true;
    }

    private Vector children;
}
