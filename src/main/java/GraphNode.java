/*
 * Tree node that is its own key, appearance and shape: getKey, getStyle and getShape all return
 * this. Display fields live in one attributes object that starts as the base type. ensureExtended
 * swaps it for the extended type the first time an extended-only setter runs, and extended-only
 * getters return null until then. Children sit in a Vector with a back-link parent, and
 * insertChild refuses this node or any ancestor. Per-id string values are kept in a growable
 * Vector inside the attributes.
 */
import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class GraphNode implements NodeAppearance,Colorable,TreeNode,DisplayNode
  {
  // not serialized
  private transient Object vertex;

  Color baseColor;
  /**
   * Either the base or the extended attributes type; setters that need extended fields replace it,
   * so a reference to it can go stale across a setter call.
   */
  NodeAttributes attributes;
  /**
   * Created only when the constructor's extended flag is true.
   */
  IndexedSlot ports;

  GraphNode parentNode=null;
  Vector childNodes;


  public final String toString()
    {
    // Title wins when non-empty; a null or empty title falls back to the caption, which may itself
    // be null.
    if ((attributes.title==null)||(attributes.title.length()==0))
      { return attributes.caption; } else { return attributes.title; }
    }

  /**
   * Extended-only setters like this one upgrade the attributes on first use; base setters such as
   * setTooltip write straight through.
   */
  public final void setLink(String link) { ensureExtended().link=link; }

  public final void setText(String text) { ensureExtended().subtitle=text; }

  public final void setData(Object data) { ensureExtended().userData=data; }

  public final void setTooltip(String tooltip) { attributes.tooltip=tooltip; }

  public final void setIcon(Image icon) { attributes.icon=icon; }

  public final void setOutline(Color outline) { ensureExtended().outline=outline; }

  public final void setCaption(String caption) { attributes.caption=caption; }

  public final void setTitle(String title) { attributes.title=title; }

  public final void setScale(float scale)
    {
    // Bounds are inclusive, so 0.0 and 1.0 are accepted, while 1.5 or -0.1 throw.
    if ((scale<0.0)||(scale>1.0)) throw(new IllegalArgumentException("Parameter must be between 0.0 and 1.0 inclusive."));
    attributes.scale=scale;
    }

  public final void setHighlight(Color highlight) { ensureExtended().highlight=highlight; }

  public final void setColor(Color newColor) { baseColor=newColor; }

  public final void setCode(String code) { ensureExtended().code=code; }

  public final void setImage(Image overlay) { ensureExtended().overlay=overlay; }

  public final void setVertex(Object obj) { vertex=obj; }

  public final void setBackground(Color theColor) { attributes.background=theColor; }

  /**
   * Stores into attributes.values, not the child-node vector. It grows with null padding: id 3
   * on an empty node gives 4 slots, 0 to 2 null.
   */
  public final void setValue(String value,int id)
    {
    if (id<0) throw(new IllegalArgumentException());
    if (attributes.values==null)
      {
      attributes.values=new Vector(id+1);
      attributes.values.setSize(id+1);
      } else if (attributes.values.size()<=id) attributes.values.setSize(id+1);
    attributes.values.setElementAt(value,id);
    }

  public GraphNode copy()
    {
    // Only the extended or base kind carries over: title, caption, colors, values and children all
    // start empty.
    return (new GraphNode(null,null,null,null,attributes instanceof ExtendedNodeAttributes));
    }

  // refuses this node and its ancestors, so no cycle is formed
  public boolean insertChild(Object node,int index)
    {
    // equals compares child vectors, so this matches only a node sharing this node's child list.
    if (equals(node)) return false;

    HierarchyNode daNode=parentNode;
    while (daNode!=null)
      {
      if (daNode.equals(node)) return false;
      daNode=daNode.parent();
      }

    // Vector.insertElementAt throws when index is negative or greater than childCount().
    childNodes.insertElementAt(node,index);
    ((GraphNode) node).parentNode=this;
    return true;
    }

  public final String getLink()
    { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).link; else return null; }
  public final String getTooltip() { return attributes.tooltip; }
  public final String getText() { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).subtitle; else return null; }
  public final Object getData() { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).userData; else return null; }

  public final Image getIconSelected() { return attributes.icon; }

  public final Color getBorderColor() { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).outline; else return null; }
  public final String getCaption() { return attributes.caption; }
  public final String getLabel() { return attributes.title; }
  /**
   * Copies every base field so upgrading keeps values. The values Vector is shared, not copied.
   * ports stays null here.
   */
  private final ExtendedNodeAttributes ensureExtended()
    {
    if (attributes instanceof ExtendedNodeAttributes) return (ExtendedNodeAttributes) attributes;
    ExtendedNodeAttributes attribs=new ExtendedNodeAttributes();
    attribs.background=attributes.background;
    attribs.scale=attributes.scale;
    attribs.title=attributes.title;
    attribs.caption=attributes.caption;
    attribs.icon=attributes.icon;
    attribs.tooltip=attributes.tooltip;
    attribs.values=attributes.values;
    attribs.childCount=attributes.childCount;
    attributes=attribs;
    return attribs;
    }

  public final Image getIconHover() { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).hoverIcon; else return null; }
  public final float getScale() { return attributes.scale; }

  public final Color getForeground() { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).highlight; else return null; }
  public TreeNode getParent() { return parentNode; }
  public HierarchyNode parent() { return parentNode; }

  public final NodeAppearance getStyle() { return this; }
  public final Object getParentKey() { return this.parentNode; }
  public final Colorable getShape() { return this; }
  public final Color getColor() { return baseColor; }

  public final Object getKey() { return this; }
  public final int indexOfChild(HierarchyNode node) { return childNodes.indexOf(node); }
  public final String getCode() { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).code; else return null; }
  public final Image getImage() { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).overlay; else return null; }

  public final Object getVertex() { return vertex; }
  public final Color getBackground() { return attributes.background; }

  public final Image getIconDefault() { if (attributes instanceof ExtendedNodeAttributes) return ((ExtendedNodeAttributes) attributes).largeIcon; else return null; }
  public final String getValue(int id)
    {
    // A missing Vector, an id at or past its size, or a null padding slot all yield null.
    if (!((attributes.values==null)||(attributes.values.size()<=id)))
      {
      Object datastring=attributes.values.elementAt(id);
      if (datastring==null) return null;
      else if (datastring instanceof String) return (String) datastring;
      else return ((Integer) datastring).toString();
      }
    return null;
    }

  public final int getDepth()
    { int cc=childNodes.size(); return cc!=0?cc:attributes.childCount; }

  public final int childCount() { return childNodes.size(); }

  public final HierarchyNode childAt(int index)
    {
    // An index past the end gives null rather than throwing.
    if (index<childNodes.size()) return (GraphNode) childNodes.elementAt(index);
    return null;
    }

  /**
   * Identity test, unlike equals, which only compares child vectors.
   */
  public final boolean isSameOccurrence(TreeNode node) { return this==node; }

  public final boolean equals(Object node)
    {
    // Two nodes are equal when they hold the very same child Vector; each constructor builds a
    // fresh one.
    if (node instanceof GraphNode)
      return (((GraphNode) node).childNodes==childNodes);
    return false;
    }

  public final Enumeration nodes() { return childNodes.elements(); }

  public GraphNode(String title,String caption,Color bcolor,Color foreColor,boolean extended)
    {
    // The extended flag picks the attributes type up front, so later extended setters need no
    // upgrade.
    attributes=extended?new ExtendedNodeAttributes():new NodeAttributes();
    attributes.title=title;
    attributes.caption=caption;
    attributes.background=bcolor;
    baseColor=foreColor;
    if (extended) ports=new IndexedSlot();
    childNodes=new Vector();
    }

  public GraphNode(String title,String caption,Color bcolor,Color foreColor)
    { this(title,caption,bcolor,foreColor,false); }

  } /// ---------------------------------------------------------------------
