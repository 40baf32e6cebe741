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
    public ColorTreeNode(String title, String caption, Color bcolor, Color foreColor, boolean extended)
    {
        super(title, caption, bcolor, foreColor, extended);
        parents = null;
    }

    public ColorTreeNode(String title, String caption, Color bcolor, Color foreColor)
    {
        this(title, caption, bcolor, foreColor, false);
    }

    /**
     * Looks through the first parent's nodes for one equal to this node; returns this node itself
     * when there is no list or no match.
     */
    final ColorTreeNode findFirstOccurrence()
    {
        if(parents != null && parents.size() > 0) 
        {
            Enumeration enumeration = ((TreeNode2)parents.firstElement()).nodes();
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
     * With no list, the single parent is returned; an empty list gives null. The first
     * entry may be the null slot added by moveParent.
     */
    public final Object getFirstParentObject()
    {
        if(parents == null)
            return super.parent();
        if(parents.size() == 0)
            return null;
        else
            return parents.firstElement();
    }

    /**
     * A node with no parent is added directly. Otherwise a new node shares the given node's
     * parent list, child nodes and weight, so changes to either show in both.
     */
    public final boolean addChild(TreeNode2 child, int index)
    {
        if(child.getFirstParent() == null)
            return insertChild(child, index);
        ColorTreeNode occurrence = (ColorTreeNode)copy();
        ColorTreeNode original = (ColorTreeNode)child;
        original.addParent(this);
        childNodes.insertElementAt(occurrence, index);
        occurrence.parents = original.parents;
        occurrence.childNodes = original.childNodes;
        occurrence.attributes = original.attributes;
        occurrence.parentNode = this;
        occurrence.ports = ports;
        return true;
    }

    /**
     * Clears both parent links of the added node before the inherited add runs.
     */
    public final boolean insertChild(Object obj, int i)
    {
        ColorTreeNode child = (ColorTreeNode)obj;
        child.parentNode = null;
        child.parents = null;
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
    final boolean addParent(ColorTreeNode parent)
    {
        if(parents == null) 
        {
            if(parentNode == null) 
            {
                parentNode = parent;
                return true;
            }
            parents = new Vector(2);
            parents.addElement(parentNode);
        }
        parents.addElement(parent);
        return true;
    }

    /**
     * Without a list this yields a one-element enumeration of the single parent, which may be null.
     */
    public final Enumeration parents()
    {
        Vector vector;
        if(parents == null) 
        {
            vector = new Vector(1);
            vector.addElement(getFirstParent());
        } else
        {
            vector = parents;
        }
        return vector.elements();
    }

    /**
     * Counts the parent links: 0 or 1 without a list, else the list size, including any null slot.
     */
    public final int parentCount()
    {
        if(parents == null)
            return parentNode != null ? 1 : 0;
        else
            return parents.size();
    }

    public final HierarchyNode getFirstParent()
    {
        return (HierarchyNode)getFirstParentObject();
    }

    /**
     * Resolves the parent to its first occurrence, so the result may be the parent itself.
     */
    public final TreeNode getParentNode()
    {
        if(parentNode == null)
            return null;
        else
            return ((ColorTreeNode)parentNode).findFirstOccurrence();
    }

    /**
     * Links are compared by equals, so an equal but distinct node matches too. A null argument
     * with a list present throws NullPointerException on the equals call.
     */
    public final TreeNode findNode(TreeNode2 parent)
    {
        if(parentNode == parent || parent != null && parent.equals(parentNode)) 
            return this;
        if(parents == null)
            return null;
        Enumeration enumeration = parents.elements();
        HierarchyNode obj;
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            // Once one list entry matches, the search ends there: null is returned if that entry's
            // nodes hold none equal to this node.
            if(parent.equals(obj = (HierarchyNode)enumeration.nextElement())) 
            {
                Enumeration enumeration1 = obj.nodes();
                do
                {
                    if(!enumeration1.hasMoreElements())
                        break;
                    TreeNode2 candidate = (TreeNode2)enumeration1.nextElement();
                    if(!equals(candidate))
                        continue;
                    return (TreeNode)candidate;
                } while(true);
                return null;
            }
        } while(true);
        return null;
    }

    public final boolean moveParent(TreeNode2 parent, TreeNode2 sibling)
    {
        // Only the null-node case adds a slot; it turns a single link into a list of [null,
        // parentNode] and clears the field.
        if(parent == null) 
        {
            // a null node inserts an empty slot at the front
            if(getFirstParentObject() != null) 
            {
                if(parents == null) 
                {
                    parents = new Vector(2);
                    parents.addElement(null);
                    parents.addElement(parentNode);
                } else
                {
                    parents.insertElementAt(null, 0);
                }
                parentNode = null;
            }
            return true;
        }
        // Without a list the only success is moving the single parentNode to the front, which changes
        // nothing.
        if(parents == null) 
        {
            if(sibling == null && parent.equals(parentNode))
                return true;
            else
                return false;
        }
        if(parents.indexOf(parent) == -1)
            return false;
        if(sibling == null) 
        {
            int i;
            // A null slot at index 0 stays in front, so the node goes to index 1; otherwise to
            // index 0.
            if(parents.firstElement() != null)
                i = 0;
            else
                i = 1;
            parents.removeElement(parent);
            parents.insertElementAt(parent, i);
            return true;
        }
        if(parents.indexOf(sibling) == -1)
            return false;
        // The index is taken after removal, so the node lands just before the sibling, e.g. [a, b,
        // c] moving c before a gives [c, a, b].
        parents.removeElement(parent);
        parents.insertElementAt(parent, parents.indexOf(sibling));
        return true;
    }

    private Vector parents;
}
