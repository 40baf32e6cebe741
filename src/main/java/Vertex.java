import java.util.Vector;

/**
 * The layout of one node in the Poincare disc. The root stands at the centre; each open node's
 * children stand further out inside its wedge, each with a wedge of its own. Positions are in the
 * disc before the view's transform; a vertex's own frame is the disc moved so that it stands at the
 * centre.
 */
final class Vertex
  {
  /**
   * Shared by every vertex without children; code tests children.length, never identity.
   */
  static final Vertex[] NO_CHILDREN=new Vertex[0];

  // radius, in a vertex's own frame, at which its children stand
  private static final double CHILD_RADIUS=0.5;
  // radius, in a vertex's own frame, of the points that size its label
  private static final double LABEL_RADIUS=0.25;

  Vertex[] children=NO_CHILDREN;

  private final HyperTree tree;
  private final TreeNode node;
  private final Complex position;
  // unit direction, in the vertex's own frame, away from its parent
  private final Complex direction;
  // half the wedge its children share
  private final double angle;
  private boolean open;

  // what project hands to paint
  private PointTransform transform;
  private TreeView view;
  private double threshold;

  static final Vertex createLayout(HyperTree tree,TreeNode root,double angle)
    { return createLayout(tree,root,angle,Complex.ONE,true); }

  static final Vertex createLayout(HyperTree tree,TreeNode root,double angle,Complex direction)
    { return createLayout(tree,root,angle,direction,true); }

  static final Vertex createLayout(HyperTree tree,TreeNode root,double angle,Complex direction,boolean spacingFixed)
    {
    // Every constructor call counts one vertex, including the root's, against licensedNodes.
    tree.visibleCount=0;
    Vertex vertex=new Vertex(tree,root,Complex.ZERO,direction,angle);
    vertex.layout(tree,spacingFixed);
    return vertex;
    }

  /**
   * Lays out the subtree below this vertex level by level, so that the licensed node count is
   * spent nearest the top first.
   */
  final void layout(HyperTree tree,boolean spacingFixed)
    {
    Vector pending=new Vector();
    pending.addElement(this);
    while (!pending.isEmpty())
      {
      Vertex vertex=(Vertex) pending.firstElement();
      // Taking from the front keeps the order breadth-first, so one deep branch cannot use up the
      // count.
      pending.removeElementAt(0);
      vertex.layoutChildren(tree,spacingFixed,pending);
      }
    }

  private final void layoutChildren(HyperTree tree,boolean spacingFixed,Vector pending)
    {
    // Cleared first, so a collapsed or childless node ends with no children after a new layout.
    children=NO_CHILDREN;
    // A collapsed node is left empty; setOpen lays it out when it opens.
    if (tree.hasNodeState(node)) return;
    DataModel data=tree.getTreeData();
    Object key=node.getKey();
    int count=data.countChildren(key);
    if (count==0) return;

    // each child's share of the wedge follows its weight, or is even when spacing is fixed
    double[] weights=new double[count];
    // count matches the all-ones weights used for fixed spacing.
    double total=count;
    if (spacingFixed)
      for (int i=0;i<count;i++) weights[i]=1;
    else
      {
      WeightTally tally=new WeightTally();
      tally.computeWeights(data,key,weights);
      total=tally.totalWeight;
      }

    MobiusTransform fromOwnFrame=MobiusTransform.translation(position);
    Vector made=new Vector(count);
    // The wedge runs from -angle to angle about direction. Each child takes 2*share and stands at
    // its middle. With angle pi/2 and two even children, share is pi/4 and the children stand at
    // -pi/4 and pi/4.
    double start=-angle;
    for (int i=0;i<count;i++)
      {
      // Once the licensed count is reached, the rest of this and every later level is dropped.
      if (tree.visibleCount>=tree.licensedNodes)
        {
        tree.markClipped();
        break;
        }
      double share=angle*weights[i]/total;
      double theta=start+share;
      start+=share+share;
      // The child stands at CHILD_RADIUS along theta in the parent's frame; the translation moves
      // it into the disc.
      Complex place=fromOwnFrame.transform(direction.multiply(new Complex(Math.cos(theta),Math.sin(theta))).scale(CHILD_RADIUS));

      // seen from the child, its parent lies behind it and the edge of its share of the wedge
      // meets the rim at the point whose angle gives the child's own wedge
      MobiusTransform toChildFrame=MobiusTransform.fromPoint(place);
      // The parent, seen from the child, negated and made unit length, points away from the
      // parent.
      Complex outward=toChildFrame.transform(position).negate().normalize();
      Complex rim=toChildFrame.transform(fromOwnFrame.transform(direction.multiply(new Complex(Math.cos(theta+share),Math.sin(theta+share)))));
      Complex turn=rim.multiply(outward.conjugate());
      // This is the angle between the child's outward direction and the rim point, in [0,pi].
      double childAngle=Math.abs(Math.atan2(turn.imag,turn.real));

      Vertex child=new Vertex(tree,data.getNode(data.getChild(key,i)),place,outward,childAngle);
      made.addElement(child);
      pending.addElement(child);
      }
    children=new Vertex[made.size()];
    // Only the children made before clipping are kept, in data order.
    made.copyInto(children);
    }

  /**
   * The visible vertex nearest to point, with positions scaled by stretch.
   */
  final Vertex findNearest(double stretch,Complex point)
    {
    MobiusTransform toPoint=MobiusTransform.fromPoint(point);
    // One-element arrays carry the best match through the recursion.
    Vertex[] best={this};
    double[] bestDistance={toPoint.transform(HyperbolicMath.scale(position,stretch)).abs()};
    findNearest(stretch,toPoint,best,bestDistance);
    return best[0];
    }

  private final void findNearest(double stretch,MobiusTransform toPoint,Vertex[] best,double[] bestDistance)
    {
    // Closed vertices hide their subtree from the search.
    if (!open) return;
    for (int i=0;i<children.length;i++)
      {
      Vertex child=children[i];
      // Moving the point to the centre makes |T(z)| grow with hyperbolic distance, so the smallest
      // value is the nearest vertex.
      double distance=toPoint.transform(HyperbolicMath.scale(child.position,stretch)).abs();
      if (distance<bestDistance[0])
        {
        best[0]=child;
        bestDistance[0]=distance;
        }
      child.findNearest(stretch,toPoint,best,bestDistance);
      }
    }

  // the vertices shown below this one
  final int countVisible()
    {
    int count=0;
    if (open)
      for (int i=0;i<children.length;i++) count+=1+children[i].countVisible();
    return count;
    }

  // three points around the vertex: two across it and one beside it
  final Complex first() { return around(Complex.ONE); }
  final Complex second() { return around(Complex.ONE.negate()); }
  final Complex third() { return around(Complex.ONE_I); }

  private final Complex around(Complex towards)
    {
    // LABEL_RADIUS in the vertex's own frame, moved into the disc.
    return MobiusTransform.translation(position).transform(towards.scale(LABEL_RADIUS));
    }

  final TreeNode getNode() { return node; }
  final Complex getPosition() { return position; }
  final boolean isOpen() { return open; }

  final void setOpen(boolean flag)
    {
    open=flag;
    // a node that was collapsed when the layout was made gets its children when it opens
    if (flag && children.length==0) tree.applyLayout(this);
    }

  /**
   * Only the root keeps these values; paint reads them from the vertex it is given.
   */
  static final Vertex project(Vertex root,PointTransform transform,TreeView view,double threshold,HyperTree tree)
    {
    root.transform=transform;
    root.view=view;
    root.threshold=threshold;
    return root;
    }

  /**
   * Draws the vertices most central first, each with the edges to its children, until none is
   * left that is big enough on screen or, when deadline is not 0, until the deadline passes.
   */
  static final void paint(Vertex vertex,long deadline)
    {
    MaxHeapQueue queue=new MaxHeapQueue();
    Complex place=vertex.transform.transform(vertex.position);
    // This is 1 at the centre and 0 at the rim; a vertex at radius 0.5 gets 0.75.
    double strength=1-place.normSquared();
    queue.insert(new RoutingNode(vertex,true,vertex.transform,vertex.view,vertex.threshold,strength,place,vertex.tree),(float) strength);
    // A deadline of 0 means no time limit.
    while (!queue.isEmpty() && (deadline==0 || System.currentTimeMillis()<deadline))
      ((RoutingNode) queue.removeTop()).enqueueNeighbors(queue);
    }

  Vertex(HyperTree tree,TreeNode node,Complex position,Complex direction,double angle)
    {
    this.tree=tree;
    this.node=node;
    this.position=position;
    this.direction=direction;
    this.angle=angle;
    // A vertex is open unless the tree holds a collapsed state for its node.
    open=!tree.hasNodeState(node);
    tree.visibleCount++;
    ((GraphNode) node).setVertex(this);
    }
  }
