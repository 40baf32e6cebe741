import java.awt.Point;

// Queue entry for one visible vertex during layout; it also routes
// the edges from this vertex to its children.
class RoutingNode
  {
  Complex position;

  Vertex vertex;
  boolean flipped,suppressed=false;

  PointTransform transform;

  // half the viewport size
  double offsetX,offsetY;

  // ellipse to mark highlighted area with /////////////////////////
  double majorAxis,minorAxis;

  Point startPoint,endPoint;

  // storage for decisions
  double strength=0.5;
  double threshold;

  // router for the edges to this vertex's children
  ArcRouter router;

  HyperTree layout;
  TreeView viewport;

  /**
   * Sets majorAxis and minorAxis from three transformed points of the vertex, then draws a
   * selection from position to the midpoint of c1 and c2.
   */
  final void updateEllipse()
    {

    Complex c1=transform.transform(vertex.first());
    Complex c2=transform.transform(vertex.second());
    Complex c3=transform.transform(vertex.third());

    Complex center2=c1.add(c2).shrink(2.0);
    Complex radius2=c1.subtract(center2);

    double sx1=position.real;
    double sy1=position.imag;
    double sx2=radius2.real;
    double sy2=radius2.imag;

    double distance=sx2*sx2+sy2*sy2;
    double distance2=Math.sqrt(distance);

    // y is the signed perpendicular distance of c3 from the line through position along radius2.
    double y=((c3.real-sx1)*sy2+(c3.imag-sy1)*-sx2)/distance2;

    distance2=sx2*sx2/distance+sy2*sy2/(y*y);
    majorAxis=Math.sqrt(distance/distance2);

    distance2=sx2*sx2/(y*y)+sy2*sy2/distance;
    minorAxis=Math.sqrt(distance/distance2);

    // Ratio of the Euclidean to the L1 length of radius2. For (1,0) it is 1, for (1,1) about
    // 0.707.
    double weight=Math.sqrt((sx2*sx2+sy2*sy2)/((Math.abs(sx2)+Math.abs(sy2))*(Math.abs(sx2)+Math.abs(sy2))));

    // (d+y²)²/(4·d·y²) is at least 1 and is exactly 1 when d equals y², which leaves minorAxis
    // unchanged. With weight 1 the factor is also 1.
    sx1=(distance+(y*y))*(distance+(y*y))/(4*distance*(y*y));
    minorAxis=((weight*((sx1*sx1)-1)+1)/(sx1*sx1))*minorAxis;

    drawEdge(position,center2,vertex.getNode(),flipped);

    }


  // we're enqueueing a visible DisplayNode
  final void enqueueNeighbors(MaxHeapQueue queue)
    {

    TreeNode node=vertex.getNode();

    Object key=node.getKey();

    if (vertex.isOpen())
      {

      // if this node has the clue bit set and has no visible children
      if ((layout.getTreeData().countChildren(key)==0)&&(layout.getTreeData().descendantCount(key)>0)&&
          (layout.getTreeData().isMarked(key)))
        {
        layout.recordAdded(node);
        }

      Vertex[] array=vertex.children;

      Complex newposition;

      for (int i=0;i<array.length;i++)
        {
        Vertex vertex=array[i];
        // A null slot ends the scan; the ellipse or layout step below still runs.
        if (vertex==null) break;

        newposition=transform.transform(vertex.getPosition());

        routeArc(newposition,position,vertex.getNode(),offsetX,offsetY,viewport,router);

        // 1 at the disk centre and 0 at the rim. A child at (0.6,0) gets 0.64.
        double strength=1-(newposition.real*newposition.real+newposition.imag*newposition.imag);

        // if you're nearer than node or .95x edges distance, there is no cutoff for you/no point in going on
        if ((strength<threshold)&&(strength<(0.95)*(this.strength))) continue;

        // Strength is the priority, so the queue pops the most central vertex first. Each child
        // gets its own ArcRouter and Points.
        queue.insert(new RoutingNode(vertex,false,transform,viewport,threshold,strength,newposition,layout),(float) strength);

        }
      }

    // Strong or flipped vertices get the ellipse and selection. Weaker ones only have their
    // position stored.
    if ((strength>0.2)||flipped)
      {
      updateEllipse();
      } else {
      // store the position of a lower priority vertex
      viewport.layoutNode(RoutingNode.scaleCoord(position.real,offsetX),
        RoutingNode.scaleCoord(position.imag,offsetY),node,flipped);
      }

    } /// ---------------------------------------------------------------------

  private final void drawEdge(Complex start,Complex end,TreeNode node,boolean flipped)
    {
    startPoint.x=scaleCoord(start.real,offsetX);
    startPoint.y=scaleCoord(start.imag,offsetY);

    endPoint.x=scaleCoord(end.real,offsetX);
    endPoint.y=scaleCoord(end.imag,offsetY);

    // When suppressed, the points are still updated but nothing is drawn. The axes are scaled by
    // the half viewport sizes into pixels.
    if (!suppressed)
      viewport.drawSelection(startPoint,endPoint,(int) (majorAxis*offsetX),(int) (minorAxis*offsetY),node,flipped);

    } /// ---------------------------------------------------------------------

  // draws the edge between two points: a straight connector when nothing is
  // in the way or the arc radius is too large, otherwise an arc around the
  // router's apex
  static final void routeArc(Complex start,Complex end,TreeNode node,double xsiz,double ysiz,
                             TreeView viewport,ArcRouter router)
    {
    double x=start.real;
    double y=start.imag;
    double x2=end.real;
    double y2=end.imag;

    int xval=scaleCoord(x,xsiz);
    int yval=scaleCoord(y,ysiz);
    int xval2=scaleCoord(x2,xsiz);
    int yval2=scaleCoord(y2,ysiz);

    // The test uses the pixel offset between the two endpoints.
    if (!viewport.hitTest(xval-xval2,yval-yval2)) // if nothing nearby
      {
      viewport.drawRegion(xval,yval,xval2,yval2,node);

      } else {
      router.route(start,end);

      double px=router.apex.real;
      double py=router.apex.imag;

      double radius=Math.sqrt(((x-px)*(x-px))+((y-py)*(y-py)));
      // The radius is in disk units, so above 4 the arc is nearly straight.
      if (radius>4.0) // radius too large: draw a straight connector
        {
        viewport.drawRegion(xval,yval,xval2,yval2,node);
        } else { // otherwise, we have a radius/arc
        // The y difference is reversed because screen y grows downward.
        int angle1=Math.round((float)(Math.atan2(py-y,x-px)*180/Math.PI)); // theta1
        int angle2=Math.round((float)(Math.atan2(py-y2,x2-px)*180/Math.PI)); // theta2
        // Angles are kept in [0,360).
        if (angle1<0) angle1+=360;
        if (angle2<0) angle2+=360;

        // endpoints of the arc at the rounded angles
        double theta1=(angle1)*Math.PI/180;
        double theta2=(angle2)*Math.PI/180;
        double cx1=px+radius*Math.cos(theta1);
        double cy1=py-radius*Math.sin(theta1);
        double cx2=px+radius*Math.cos(theta2);
        double cy2=py-radius*Math.sin(theta2);
  
        // ratio of the real chord to the chord of the rounded arc
        double scale=Math.sqrt((((x-x2)*(x-x2))+((y-y2)*(y-y2)))/(((cx1-cx2)*(cx1-cx2))+((cy1-cy2)*(cy1-cy2))));

        // midpoint of the real chord
        double midx1=(x+x2)/2;
        double midy1=(y+y2)/2;

        // midpoint of the rounded arc's chord
        double midx2=(cx1+cx2)/2;
        double midy2=(cy1+cy2)/2;
        // The arc centre moves from the real chord's midpoint toward the apex by scale, then
        // shifts by the gap between the two chord midpoints.
        double mx=midx1+(scale*(px-midx1));
        double my=midy1+(scale*(py-midy1));
        double ox=mx+midx1-midx2;
        double oy=my+midy1-midy2;

        // drawLink sweeps from angle1 by dif degrees, so a counter-clockwise route swaps the ends.
        if (!router.clockwise) { int temp=angle1; angle1=angle2; angle2=temp; }
        int dif=angle2-angle1;
        if (dif<0) dif+=360;
        // Bounding box as left, top, width, height. rightVal holds the top edge.
        int leftVal=scaleCoord(ox-scale*radius,xsiz);
        int rightVal=scaleCoord(oy-scale*radius,ysiz);
        viewport.drawLink(leftVal, rightVal,scaleCoord(ox+scale*radius,xsiz)-leftVal,scaleCoord(oy+scale*radius,ysiz)-rightVal,angle1,dif,node);
        }
      }
    } /// ---------------------------------------------------------------------

  static final void routeBetween(TreeNode firstnode,TreeNode lastnode,
    TreeView viewport,PointTransform transform)
    {
    ArcRouter router=new ArcRouter(); // used only in this instance in routeArc method

    double offsetX=viewport.getWidth()/2;
    // The same offsets as the constructor: half of getWidth and half of getHeight.
    double offsetY=viewport.getHeight()/2;

    // Both nodes must carry a Vertex as user object.
    Complex start=transform.transform(((Vertex) firstnode.getVertex()).getPosition());
    Complex end=transform.transform(((Vertex) lastnode.getVertex()).getPosition());

    routeArc(start,end,firstnode,offsetX,offsetY,viewport,router);
    }

  // maps a coordinate in [-1,1] onto [0,2*scale]
  static final int scaleCoord(double val,double scale)
    {
    return (int) (scale+(val*scale)+.5);
    }

  RoutingNode(Vertex vertex,boolean flipped,PointTransform transform,TreeView viewport,
    double threshold,double strength,Complex position,HyperTree layout)
    {
    this.vertex=vertex;
    this.flipped=flipped;
    this.transform=transform;
    this.viewport=viewport;
    this.threshold=threshold;
    this.strength=strength;
    this.position=position;

    offsetX=this.viewport.getWidth()/2; // if layout changes this is not updated
    offsetY=this.viewport.getHeight()/2;
    // Fresh router and points per node, since drawEdge writes into its Points in place.
    router=new ArcRouter();
    startPoint=new Point(0,0);
    endPoint=new Point(0,0);

    this.layout=layout;
    } /// ---------------------------------------------------------------------

 }
