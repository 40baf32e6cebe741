/*
 * Shows a tree in the unit disc: a Möbius transform, with its inverse, maps each vertex position
 * (first scaled by the stretch factor) into the disc, and centerX/centerY convert between pixels
 * and disc coordinates. The layout style picks how rebuildLayout places the root and which fixed
 * point transformBetween keeps when the view moves. Moves are either applied at once (jumpBetween)
 * or queued by addAnimationPath as frame lists in pendingPaths/pendingStretches, which
 * stepAnimation pops one frame per call before paintTree projects and draws. License strings are
 * packed into bit fields by encodeLicense, scrambled, and checked by verifyLicense against name,
 * expiry, version, node count and host. While the evaluation flag is set, setData ignores any
 * model whose root has children.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

public class HyperTree implements GraphListener {

    /**
     * Parallel to addedNodes: recordAdded appends one Date per node and clearAdded empties both,
     * so index i of each vector refers to the same addition.
     */
    Vector addedTimes;
    Vector addedNodes; 

    /**
     * Keyed by TreeNode, holding a NodeState for each node collapsed through setNodeExpanded;
     * expanding removes the entry and setData clears all of them.
     */
    private Hashtable nodeStates;
    
    /**
     * One entry per queued animation, aligned with pendingPaths: a Vector of Double stretch
     * values, or null when that animation keeps the stretch.
     */
    private Vector pendingStretches;
    
    /**
     * Queue of animations, each a Vector of absolute MobiusTransform frames; stepAnimation
     * consumes the head frame of the head animation.
     */
    private Vector pendingPaths;
    
    /**
     * Always the inverse of transform (setTransform updates both); maps disc points back to layout
     * space for hit testing and for finding the node at the centre.
     */
    private MobiusTransform inverseTransform;
    
    /**
     * Maps stretched layout positions into the unit disc; only assign it through setTransform so
     * inverseTransform stays in step.
     */
    private MobiusTransform transform;
    
    private int depthLimit;
    
    private int pendingSteps;
    
    /**
     * Passed to view.updateNode on every paint.
     */
    private TreeNode focusNode;
    
    /**
     * Values are Object[] pairs of model keys; paintTree resolves both through treeData.getNode
     * and routes between them when showRoutes is set.
     */
    private Hashtable routeEdges;
    
    private boolean showRoutes;
    
    private boolean modified;
    
    long lastPaintTime;
    
    /**
     * Decremented in setNodeExpanded by the visible count of each subtree it closes.
     */
    int visibleCount;
    
    /**
     * Built by rebuildLayout; stays null until setData runs with a view, and nodeAtScreen needs it
     * non-null.
     */
    private Vertex rootVertex;
    
    DataModel treeData;
    
    ViewListener viewListener;
    
    private TreeView view;
    
    /**
     * Half the view height in pixels; toUnit divides by it so pixel row 0 maps to -1 and row
     * 2*centerY to +1.
     */
    private double centerY;
    
    /**
     * Half the view width in pixels, used the same way for columns.
     */
    private double centerX;
    
    /**
     * Half the larger view dimension; paintTree hands its reciprocal to Vertex.project.
     */
    private double maxRadius;
    
    /**
     * Reset by setData before rebuildLayout and set through markClipped; read afterwards to report
     * a truncated dataset.
     */
    private boolean clipped;
    
    /**
     * Copy of the node limit at construction time (20), before any license is applied.
     */
    long initialNodeLimit;
    
    /*    cleared once an address-bound license has been verified */
    private boolean evaluation;
    
    /**
     * Milliseconds added to the current time to form the deadline given to Vertex.paint when
     * paintTree is asked to delay.
     */
    private int delay;
    
    private boolean spacingFixed;
    
    /**
     * In [0,1]; for layout style 5 the root spread angle is pi times this value.
     */
    private double fraction;
    
    /**
     * In degrees; angleToPoint turns it into the style 5 layout direction, and 180 degrees more
     * gives the fixed point used by transformBetween.
     */
    private double rotation;
    
    /**
     * 0 to 5; each value selects a spread angle and direction in rebuildLayout and a matching
     * fixed point in transformBetween, with 5 driven by fraction, rotation and spacingFixed.
     */
    private int layoutStyle;
    
    /**
     * In [0.001, 100]; vertex positions pass through HyperbolicMath.scale with this value before
     * the transform, so every position calculation here pairs transform with stretch.
     */
    private double stretch;
    
    /**
     * Selected objects, newest first; setSelected never adds an object that is already present.
     */
    private transient Vector selected = null;
    
    /*    node limit granted by the license */
    long licensedNodes;
    
    /*    maps screen coordinates into the unit disc, pulling points near the rim back inside */
    private final Complex toComplex(int screenX, int screenY) {
        // toUnit gives each axis in [-1,1] about the view centre; with centerX 200, pixel 300
        // gives 0.5.
        double re = toUnit(screenX, this.centerX);
        double im = toUnit(screenY, this.centerY);
        // r is the squared modulus; points past 0.95 (radius about 0.975) are pulled to radius
        // 0.97 so they stay strictly inside the disc; e.g. (1,0) gives r 1 and scale 0.97,
        // yielding (0.97,0).
        double r = re * re + im * im;
        if (r > 0.95D) {
            double scale = 0.97D / Math.sqrt(r);
            re *= scale;
            im *= scale;
        }
        return new Complex(re, im);
    }
    /**
     * Pixel to unit coordinate: i/d - 1 where d is the half-size, so i=0 gives -1, i=d gives 0 and
     * i=2d gives 1.
     */
    private final double toUnit(double i, double d) {
        
        return i / d - 1.0D;
        
    }
    
    /**
     * True only when the first four bytes are all 0xff; the array must hold at least four bytes.
     * verifyLicense skips every host check for such an address.
     */
    private static final boolean isAllOnes(byte[] bytes) { 
        
        for (int i = 0; i < 4; i++) {
            
            if ((bytes[i] & 0xff) == 255)
                
                continue;
            return false;
            
        }
        
        return true;
        
    }
    
    public final synchronized void setData(DataModel treeData) {
        
        // A null model is replaced by an empty TreeModel so later calls always have a model.
        if (treeData == null)
            
            treeData = new TreeModel();
        
        Object obj = treeData.getRoot();
        
        // In evaluation mode a model whose root has children is rejected silently: the previous
        // model, layout and listener stay in place.
        if (this.evaluation && obj != null && treeData.countChildren(obj) > 0)
            
            return;
        
        this.treeData = treeData;
        
        // Routes, collapse states and the view centre all refer to the old model, so they are
        // dropped before the new layout is built.
        clearRoutes();
        
        clearNodeStates();
        
        resetCenter();
        
        if (this.view != null) {
            
            this.view.reset();
            
            // clipped is cleared here so only markClipped calls made during this rebuild trigger
            // the message below.
            this.clipped = false;
            
            rebuildLayout();
            
            if (this.clipped)
                
                this.viewListener.showMessage(("Your license limits the number of nodes to " + this.licensedNodes) + ".  Dataset clipped.");
            
        }
        
        // Registration happens on every accepted call, after the layout, including when the view
        // is null and no layout was built.
        this.treeData.addListener(this);
        
    }
    
    public final void setStretch(double stretch) {
        
        // Same range check as addAnimationPath; the upper bound 100.0F widens exactly to 100.0.
        if (stretch < 0.0010000000000000000D || stretch > 100.0F)
            
            throw new IllegalArgumentException("StretchFactor must be between 0.001 and 100.");
        
        // scaleTransform still receives the old stretch, so the point at the view centre is
        // rescaled from old to new stretch and stays centred; the field is updated only
        // afterwards.
        setTransform(scaleTransform(this.transform, this.stretch, stretch));
        
        this.stretch = stretch;
        
    }
    
    public final void setSelection(Enumeration enumeration) {
        
        // Clears first, so a null enumeration leaves an empty selection rather than the old one.
        this.selected.setSize(0);
        
        if (enumeration == null)
            
            return;
        
        while (enumeration.hasMoreElements()) {
            
            selected.addElement(enumeration.nextElement());
            
        }
        
        
    }
    
    public final void setSelected(Object  obj, boolean flag) {
        
        // Adding inserts at index 0 only when absent, and removing an absent object does nothing,
        // so repeated calls are harmless.
        int  i =this.selected.indexOf(obj);
        
        if (flag && i == -1)
            
            this.selected.insertElementAt(obj, 0);
        
        else if (!flag && i != -1)
            
            this.selected.removeElementAt(i);
        
    }
    
    final void markClipped() {
        
        // setData reads this after rebuildLayout to tell the listener that the licensed node count
        // truncated the dataset.
        this.clipped = true;
        
    }
    
    public final void setLayoutStyle(int layout) {
        
        // Repeating the current style returns early except for style 5, whose parameters may have
        // changed; setRotation, setFraction and setSpacingFixed rely on this to force a relayout.
        if (this.layoutStyle == layout && this.layoutStyle != 5)
            
            return;
        
        if (layout >= 0 && layout <= 5) {
            
            // Without a layout yet, only the style is stored; the next rebuildLayout will use it.
            if (this.rootVertex == null) {
                
                this.layoutStyle = layout;
                
                
                return;
                
            }
            
            // Before relayout, finds the vertex nearest the layout point currently shown at the
            // disc centre (inverse transform of zero), so the view can be re-centred on the same
            // node afterwards.
            Vertex vertex = this.rootVertex.findNearest(this.stretch, this.inverseTransform.transform(Complex.ZERO));
            
            this.layoutStyle = layout;
            
            rebuildLayout();
            
            resetCenter();
            
            if (vertex != null)
                
                centerOnNode(vertex.getNode());
            
        } else {
            
            // Out-of-range styles throw an Error and change no state.
            throw new Error("No such layoutStyle (" + layout + ").");
            
            
        }
        
        
    }
    
    public final void setRotation(double r) {
        
        if (this.rotation == r)
            
            return;
        
        this.rotation = r;
        
        // Only style 5 uses rotation, so other styles just store it for later.
        if (this.layoutStyle == 5)
            
            setLayoutStyle(5);
        
    }
    
    public final void setFraction(double fraction) {
        
        // Validated before the equality check, so an invalid value always throws.
        if (fraction < 0.0D || fraction > 1.0D)
            
            throw new IllegalArgumentException("Fraction must be between 0.0 and 1.0.");
        
        if (this.fraction == fraction)
            
            return;
        
        this.fraction = fraction;
        
        if (this.layoutStyle == 5)
            
            setLayoutStyle(5);
        
    }
    
    public final void setSpacingFixed(boolean flag) {
        
        if (this.spacingFixed == flag)
            
            return;
        
        this.spacingFixed = flag;
        
        if (this.layoutStyle == 5)
            
            setLayoutStyle(5);
        
    }
    /**
     * Two paths: a plain model always records the state and resets the view, even if the vertex is
     * already in that state; a GraphModel returns early when nothing changes and rewires shared
     * keys on expand.
     */
    public final void setNodeExpanded(TreeNode node, boolean flag)
    {
        Vertex expand = (Vertex)node.getVertex();
        
        if(!(treeData instanceof GraphModel))
        {
            if(flag)
                removeNodeState(node);
            else
                addNodeState(node);
            expand.setOpen(flag);
            
            
            if(view != null)
                view.reset();
            return;
        }
        // Graph path only: no work when the open flag already matches.
        if(expand.isOpen() == flag)
            return;
        
        if(flag)
        {
            GraphModel graphmodel = (GraphModel)treeData;
            Object o = node.getKey();
            
            // A node whose key already appears among its ancestors is never expanded, so a key
            // opens at most once along any root path.
            if(hasAncestorWithKey(node, o, graphmodel.getRoot()))
                return;
            if(graphmodel.hasEdges())
            {
                Object o1 = node.getData();   
                                     
                // When the model has edges, the node's data must equal the data of its key taken
                // as a TreeNode; otherwise the expand is refused.
                if(o1!=null && !o1.equals(((TreeNode)o).getData()))
                    return; 
            }
            
            // Every other vertex already holding this key is closed, its visible count removed
            // from visibleCount and its children dropped, so the key's subtree hangs only under
            // this node afterwards.
            for(Enumeration enumeration = graphmodel.edgesOf(o); enumeration.hasMoreElements();)
            {
                Vertex vertex = (Vertex)graphmodel.getEdge(o, enumeration.nextElement()).getVertex();
                int i = vertex.countVisible();
                vertex.setOpen(false);
                visibleCount -= i;
                vertex.children = Vertex.NO_CHILDREN;
            }
            
            // The key is linked to this node's data, the collapse state dropped, and a layout is
            // computed lazily when the vertex has no children yet but the model does.
            graphmodel.addEdge(o, node.getData(), null);
            
            removeNodeState(node);
            if(expand.children.length == 0)
                if(treeData.countChildren(o)>0)
                    applyLayout(expand);
        } else
        {
            // Collapsing a graph node only records its state; its children stay laid out.
            addNodeState(node);
        }
        expand.setOpen(flag);
        if(view != null)
            view.reset();
    }
    
    public final void setFocusNode(TreeNode treenode) {
        
        this.focusNode = treenode;
        
    }
    
    /**
     * The inverse is recomputed on every change; nodeAtScreen and setLayoutStyle read it directly.
     */
    final void setTransform(MobiusTransform mobiustransform) {
        
        this.transform = mobiustransform;
        
        this.inverseTransform = mobiustransform.inverse();
        
    }
    
    /**
     * Square-and-multiply: returns l raised to l1 modulo l2, reading the exponent bits with an
     * unsigned shift. Trace modPow(3,5,7): l4 becomes 3, then 3*4%7 = 5, which is 243 mod 7.
     * Products stay in range of a long only while l2 is below about 3.03e9.
     */
    static final long modPow(long l, long l1, long l2) {
        long l3 = l;
        long l4 = 1L;
        
        while (l1 != 0L) {
            if ((l1 & 1L) != 0L)
                l4 = l4 * l3 % l2;
            l3 = l3 * l3 % l2;
            l1 >>>= 1;
        }
        verifyLong(l);
        return l4;
    }
    
    final void resize(int width, int height) {
        
        // Integer division here, so odd sizes round down: 401x300 gives centerX 200, centerY 150
        // and maxRadius 200.
        this.centerX = width / 2;
        this.centerY = height / 2;
        
        this.maxRadius = Math.max(height, width)/ 2;
        this.view.setWidth(width);
        this.view.setHeight(height);
        
    }
    
    final void clearAdded() {
        
        // Both vectors are emptied together to keep their indexes aligned.
        this.addedNodes.setSize(0);
        
        this.addedTimes.setSize(0);
        
    }
    
    private final void removeNodeState(TreeNode node) {
        
        this.nodeStates.remove(node);
        
    }
    
    public final void clearRoutes() {
        
        this.routeEdges.clear();
        
    }
    
    public final void dragView(int screenX1, int screenY1, int screenX2, int screenY2) {
        
        // The disc point under the drag start is moved onto the point under the drag end, composed
        // onto the current transform.
        Complex cpx1 = toComplex(screenX2, screenY2);
        
        Complex cpx2 = toComplex(screenX1, screenY1);
        
        jumpBetween(cpx2, cpx1);
        
    }
    
    public final void centerAt(int screenX, int screenY) {
        
        // The disc point under the pixel becomes the new centre.
        jumpBetween(toComplex(screenX, screenY), Complex.ZERO);
        
    }
    
    public final void centerOnNode(TreeNode treenode) {
        
        Vertex vertex = (Vertex)treenode.getVertex();
        
        // The node's current disc position is transform applied to its stretched layout position;
        // nodes without a vertex are ignored.
        if (vertex != null)
            
            jumpBetween(this.transform.transform(HyperbolicMath.scale(vertex.getPosition(), this.stretch)), Complex.ZERO);
        
    }
    
    public final void resetCenter() {
        
        // Restores the transform built from the origin, as at construction.
        setTransform(MobiusTransform.fromPoint(Complex.ZERO));
        
    }
    
    final boolean hasPending() {
        
        // True while stepAnimation still has frames to apply.
        return !this.pendingPaths.isEmpty();
        
    }
    
    /**
     * Passes true for styles 0, 1 and 4, false for 2 and 3, and spacingFixed for style 5, matching
     * the flags rebuildLayout uses for the root.
     */
    final synchronized void applyLayout(Vertex vertex) {
        
        if (this.layoutStyle == 1) {
            
            vertex.layout(this, true);
            
        } else if (this.layoutStyle == 3) {
            
            vertex.layout(this, false);
            
        } else if (this.layoutStyle == 2) {
            
            vertex.layout(this, false);
            
        } else if (this.layoutStyle == 4) {
            
            vertex.layout(this, true);
            
        } else if (this.layoutStyle == 0) {
            
            vertex.layout(this, true);
            
        } else {
            
            vertex.layout(this, this.spacingFixed);
            
        }
        
        
    }
    
    private final void rebuildLayout() {
        
        // Angles are pi/3 for styles 1 to 4 (direction -1 for style 3, i for 2, -i for 4, default
        // for 1), pi with direction i for style 0, and pi times fraction toward
        // angleToPoint(rotation) for style 5.
        clearAdded();
        TreeNode knows= treeData.getNode(treeData.getRoot());
        
        
        if (this.layoutStyle == 1)
            
            this.rootVertex = Vertex.createLayout(this, knows, 1.0471975511965976D);
        
        else if (this.layoutStyle == 3)
            
            this.rootVertex = Vertex.createLayout(this,knows, 1.0471975511965976D, Complex.ONE.negate(), false);
        
        else if (this.layoutStyle == 2)
            
            this.rootVertex = Vertex.createLayout(this,knows, 1.0471975511965976D, Complex.ONE_I, false);
        
        else if (this.layoutStyle == 4)
            
            this.rootVertex = Vertex.createLayout(this, knows, 1.0471975511965976D, Complex.ONE_I.negate());
        
        else if (this.layoutStyle == 0)
            
            this.rootVertex = Vertex.createLayout(this,knows, 3.141592653589793D, Complex.ONE_I);
        
        else
            
            this.rootVertex = Vertex.createLayout(this, knows, 3.141592653589793D * this.fraction, angleToPoint(this.rotation), this.spacingFixed);
        
    }
    
    public final boolean isLicensed() {

        return !this.evaluation;
        
    }
    
    final boolean hasNodeState(TreeNode treenode) {
        
        return this.nodeStates.contains(treenode);
        
    }
    
    public final TreeNode findNodeAt(TreeNode treenode, int screenX, int screenY, boolean[] rpt) {

        return this.view.findNodeAt(treenode, screenX, screenY, rpt);
        
    }
    
    public final TreeNode nodeAt(int screenX, int screenY) {
        
        return this.view.findNodeByPosition(screenX, screenY);
        
    }
    
    /**
     * Recursive walk up the parents: true when any proper ancestor's key equals obj; the node's
     * own key is never compared, and recursion depth equals the node's depth.
     */
    static final boolean hasAncestorWithKey(TreeNode treenode, Object obj,Object obj1) {
        
        TreeNode treenode1 = treenode.getParent();
        
        if (treenode1 == null)
            
            return false;
        
        if (obj.equals(treenode1.getKey()))
            
            return true;
        
        return hasAncestorWithKey(treenode1, obj, obj1);
        
    }
    
    private static final long[] scrambleKey(long[] larray) {
        
        // The low and high halves of word 0 and the low half of word 1 are each XORed with one
        // constant and raised with modPow; the high half of word 1 is discarded. l2 << 32 can set
        // bit 63, which verifyLicense masks off.
        long[] out = new long[2];
        long l = 0x762e2867L;
        long l1 = modPow(larray[0] & 0xffffffffL ^ l, 57103L, 2605769921L);
        long l2 = modPow(larray[0] >>> 32 ^ l, 57103L, 2605769921L);
        long l3 = modPow(larray[1] & 0xffffffffL ^ l, 57103L, 2605769921L);
        out[0] = l1 + (l2 << 32);
        out[1] = l3;
        return out;
    }
    
    /**
     * Inverse of encodeNumber: i is ten times an exponent plus a digit, giving digit * 100 *
     * 10^exponent, with digit 0 read as 1. E.g. 23 gives 3 * 100 * 100 = 30000, and 0 gives 0.
     */
    static final long licenseNodes(int i) {
        
        long l1 = 100L;
        
        if (i == 0)
            
            return 0L;
        
        int j = Math.max(1, i % 10);
        
        int k = i / 10;
        
        for (int l = 0; l < k; l++)
            
            l1 *= 10L;
        
        return (long) (j * l1);
        
    }
    
    private final int roundedProduct(double d, double d1) {

        // Inverse of toUnit: disc coordinate d to pixel d*c + c, rounded; d 0.5 with c 200 gives
        // 300.5, truncated to 300.
        return (int) (d * d1 + d1 + 0.5D);
        
    }
    
    private final void clearNodeStates() {
        
        this.nodeStates.clear();
        
    }
    
    private final void loadLicense(String[] licenseInfo, Applet applet) throws TreeException {
        
        // Fields by index: 0 name, 1 node limit, 2 key, 3 expiry, 4 host.
        if (licenseInfo == null || licenseInfo.length != 5)
            
            throw new TreeException("Missing or malformed license information.");
        
        String s = licenseInfo[0];
        
        String s1 = licenseInfo[4];
        
        String s2 = licenseInfo[2];
        
        // Characters of the key from index 17 on are moved in front of the name and the key is cut
        // to 17 characters; encodeLicense repeats this step, but on a 17-character key it moves
        // nothing.
        if (s2 != null && s2.length() > 16) {
            
            s = s2.substring(17) + s;
            
            s2 = s2.substring(0, 17);
            
        }
        
        // Only words 2 and 3, packed from the key characters, are scrambled and decoded;
        // verifyLicense compares the decoded fields with the name and host strings itself.
        long[] arrayc = encodeLicense(s, licenseInfo[3], s2, licenseInfo[1], s1);
        
        if (arrayc == null || arrayc.length != 4)
            
            throw new TreeException("Malformed license information.");
        
        long[] arrayc1 = new long[2];
        
        arrayc1[0] = arrayc[2];
        
        arrayc1[1] = arrayc[3];
        
        verifyLicense(scrambleKey(arrayc1), s, s1, applet);
        
    }
    
    /**
     * Base-64 digit value: '0'-'9' give 0-9, 'A'-'Z' 10-35, 'a'-'z' 36-61, '*' 62, '#' 63 and
     * anything else 0; e.g. 'b' gives 37.
     */
    static final int digitValue(char  i) {
        
        if (i >= '0' && i <= '9')
            
            return i - 48;
        
        if (i >= 'A' && i <= 'Z')
            
            return (i - 65) + 10;
        
        if (i >= 'a' && i <= 'z')
            
            return (i - 97) + 10 + 26;
        
        if (i == '*')
            
            return 62;
        
        return i != '#' ? 0 : 63;
        
    }
    
    private final MobiusTransform transformBetween(Complex cpx1, Complex cpx2) {
        
        // Builds a transform taking cpx1 to cpx2. For styles 2 to 5 the third point is the
        // opposite of the direction rebuildLayout uses for that style. Style 0 instead keeps the
        // current image of the layout origin.
        if (this.layoutStyle == 1)
            
            return MobiusTransform.sandwich(cpx1, cpx2, Complex.ONE.negate());
        
        if (this.layoutStyle == 3)
            
            return MobiusTransform.sandwich(cpx1, cpx2, Complex.ONE);
        
        if (this.layoutStyle == 2)
            
            return MobiusTransform.sandwich(cpx1, cpx2, Complex.ONE_I.negate());
        
        if (this.layoutStyle == 4)
            
            return MobiusTransform.sandwich(cpx1, cpx2, Complex.ONE_I);
        
        if (this.layoutStyle == 0)
            
            return MobiusTransform.throughPoints(cpx1, cpx2, this.transform.transform(Complex.ZERO));
        
        return MobiusTransform.sandwich(cpx1, cpx2, angleToPoint(this.rotation + 180D));
        
    }
    
    public int placeAtPoint(int screenX, int screenY, double stretch, int numSteps) {
        
        // Returns the number of frames queued, 0 when the point is already centred and the stretch
        // is unchanged.
        Complex cpx1 = toComplex(screenX, screenY);
        
        return addAnimationPath(cpx1, Complex.ZERO, numSteps, stretch);
        
    }
    
    public int placeElement(TreeNode treenode, int screenX, int screenY, double stretch, int numSteps) {
        
        // Without a vertex nothing is queued and the caller's numSteps comes back unchanged.
        Vertex vertex = (Vertex) treenode.getVertex();
        
        if (vertex != null) {
            
            Complex cpxA = this.transform.transform(HyperbolicMath.scale(vertex.getPosition(), this.stretch));
            
            Complex cpxB = toComplex(screenX, screenY);
            
             numSteps = addAnimationPath(cpxA, cpxB, numSteps, stretch);
            
        }
        
        return numSteps;
        
    }
    
    public int placeAtLevel(TreeNode treenode, double stretch, int numSteps) {

        Vertex vertex = (Vertex) treenode.getVertex();
        
        if (vertex != null) {
            
            // Moves the node from its current disc position to the centre, with the same return
            // rules as placeElement.
            Complex cpxA = this.transform.transform(HyperbolicMath.scale(vertex.getPosition(), this.stretch));
            
            numSteps = addAnimationPath(cpxA, Complex.ZERO, numSteps, stretch);
            
        }
        
        return numSteps;
        
    }
    
    private final Complex angleToPoint(double rotation) {
        
        double rot = 3.1415926535897931D;
        
        // Degrees to radians with a 90 degree offset: rotation 0 gives (0,1), i.e. i, matching
        // style 0's direction, and 180 gives -i.
        double rotN = rot * ((rotation + 90D) / 180D);
        
        return new Complex(Math.cos(rotN), Math.sin(rotN));
        
    }
    
    
    
    private final MobiusTransform scaleTransform(MobiusTransform mobiustransform, double in, double out) {
        
        // The layout point currently at the centre is found through the inverse and rescaled by
        // 1/in and then by out, so it is expressed for the new stretch. The result moves that
        // point to the origin and replaces the given transform rather than composing with it.
        Complex cpx = mobiustransform.inverse().transform(Complex.ZERO);
        
        cpx = HyperbolicMath.scale(cpx, 1.0 / in);
        cpx = HyperbolicMath.scale(cpx, out);
        
        return transformBetween(cpx, Complex.ZERO);
        
    }
    
    final void recordAdded(TreeNode treenode) {
        
        // Each node is paired with the time it was recorded, at the same index in addedTimes.
        this.addedNodes.addElement(treenode);
        
        this.addedTimes.addElement(new Date());
        
    }
    

    
    public final void setLicense(String[] larray, Applet applet) throws TreeException {
        
        // Can be called after construction; licensedNodes only grows because verifyLicense keeps
        // the larger of the old and new limits.
        loadLicense(larray, applet);
        
    }
    
    private final void addNodeState(TreeNode treenode) {
        
        // Replaces any state already stored for the node.
        this.nodeStates.put(treenode, new NodeState(this, treenode));
        
    }
    
    final void paintTree(Graphics graphics, boolean flag, boolean flag1, boolean flag2) {
        
        this.view.updateNode(this.focusNode, flag, flag1, flag2);
        
        // With flag1 set only the focus node is updated and nothing is projected; otherwise routes
        // and vertices are projected and painted. The view is drawn in both cases.
        if (flag1) {
            
            if (this.focusNode != null)
                
                this.view.isExpanded(this.focusNode);
            
        } else {
            
            // Routes and vertices share one projection built from transform and stretch, so they
            // line up on screen.
            PointTransform pointtransform = this.transform.withStrength(this.stretch);
            
            if (this.showRoutes) {
                
                Enumeration enumeration = this.routeEdges.elements();
                
                while (enumeration.hasMoreElements()) {
                    
                    Object[] aobj = (Object[]) enumeration.nextElement();
                    
                    RoutingNode.routeBetween(this.treeData.getNode(aobj[0]), this.treeData.getNode(aobj[1]), this.view, pointtransform);
                    
                }
                
            }
            
            Vertex vertex = Vertex.project(this.rootVertex, pointtransform, this.view, 1.0D / this.maxRadius, this);
            
            // When flag is set the painter gets a deadline of now plus delay; otherwise 0.
            Vertex.paint(vertex, flag ? this.delay + System.currentTimeMillis() : 0L);
            
            this.lastPaintTime = System.currentTimeMillis();
            
        }
        view.paintTree(graphics);
    }
    
    /*    queues the transforms (and stretch values) that animate the view from cpx1 to cpx2 */
    private final int addAnimationPath(Complex cpx1, Complex cpx2, int numSteps, double stretch) {
        
        // A zero stretch argument means keep the current stretch; the range is checked after this
        // substitution.
        double d = HyperbolicMath.distance(cpx1, cpx2);
        
        double d1 = this.stretch;
        
        double d2 = 1D;
        
        double d4 = 1D;
        
        if (stretch == 0D)
            
            stretch = this.stretch;
        
        if (stretch < 0.0010000000000000000D || stretch > 100.0F)
            
            throw new IllegalArgumentException("StretchFactor must be between 0.001 and 100.");
        
        boolean flag = stretch != this.stretch;
        
        // No movement and no stretch change queues nothing and returns 0.
        if (d == 0.0D && !flag)
            
            return 0;
        
        if (numSteps == 0) {
            
            // Automatic frame count: sqrt(a*a + b*b), with a = round(2.5*distance + 1) and b =
            // 3*|ln(old) - ln(new)|. Distance 2 with no stretch change gives 6 frames; adding a
            // stretch change from 1 to e makes b 3 and gives sqrt(45), truncated to 6.
            double d6 = Math.round(d * 2.5D + 1.0D);
            
            double d8 = flag ? Math.abs(3D * (Math.log(this.stretch) - Math.log(stretch))) : 0.0D;
            
            numSteps = (int) Math.sqrt(d6 * d6 + d8 * d8);
            
        }
        
        Vector stretches = null;
        
        if (flag) {
            
            stretches = new Vector(numSteps);
            
            // Stretch is interpolated geometrically between these logs: from 1 to 4 in 2 frames
            // gives 2, then 4.
            d2 = Math.log(d1);
            
            d4 = Math.log(stretch);
            
        }
        
        Vector path = new Vector(numSteps);
        
        MobiusTransform mobiustransform = transformBetween(cpx1, cpx2);
        
        // cpx is the layout point the full move sends to the origin; cpx3 gives a direction whose
        // angle, clamped to plus or minus pi/2, bends the path sideways.
        Complex cpx = mobiustransform.inverse().transform(Complex.ZERO);
        
        Complex cpx3 = mobiustransform.transform(MobiusTransform.translation(cpx).transform(Complex.ONE));
        
        double d10 = Math.atan2(cpx3.getImag(), cpx3.getReal());
        
        d10 = Math.max(-1.5707963267948966D, Math.min(1.5707963267948966D, d10));
        
        double d11 = cpx.abs();
        
        double d12 = d11 / 2D;
        
        double d14 = d12 * d10;
        
        double d15 = d14 / 4D;
        
        Complex cpx4 = cpx.shrink(d11);
        
        double d16 = stretch;
        
        for (int i = 1; i <= numSteps; i++) {
            
            if (flag) {
                
                d16 = Math.exp(((double) (numSteps - i) / (double) numSteps) * d2 + ((double) i / (double) numSteps) * d4);
                
                stretches.addElement(new Double(d16));
                
            }
            
            MobiusTransform mobiustransform1;
            
            if (d11 != 0.0D) {
                
                // d17 is the Euclidean radius reached after fraction i/numSteps of the hyperbolic
                // distance; d19 is a sideways offset proportional to d17*(d11 - d17), so it
                // vanishes at both ends of the path.
                double d17 = HyperbolicMath.fromHyperbolic(HyperbolicMath.toHyperbolic(d11) * ((double) i / (double) numSteps));
                
                double d19 = (d15 * d17 * (d11 - d17)) / (d12 * d12);
                
                double d21 = (1.0D - d17 * d17) / (2D * d17);
                
                double d23 = d19 / d21;
                
                double d25 = d17 + d21 * d23 * d23 / 2D;
                
                Complex cpx5 = cpx4.multiply(new Complex(d25, d19));
                
                // Each frame is an absolute transform composed onto the transform current when
                // this path is queued.
                mobiustransform1 = transformBetween(cpx5, Complex.ZERO).compose(this.transform);
                
            } else {
                
                mobiustransform1 = mobiustransform.compose(this.transform);
                
            }
            
            if (flag)
                
                mobiustransform1 = scaleTransform(mobiustransform1, d1, d16);
            
            path.addElement(mobiustransform1);
            
        }
        
        // The exact target is appended as a final frame, so path and stretches each hold numSteps
        // + 1 entries and stay aligned.
        if (flag) {
            
            MobiusTransform mobiustransform2 = mobiustransform.compose(this.transform);
            
            mobiustransform2 = scaleTransform(mobiustransform2, d1, stretch);
            
            path.addElement(mobiustransform2);
            
            stretches.addElement(new Double(stretch));
            
        } else {
            
            path.addElement(mobiustransform.compose(this.transform));
            
        }
        
        // pendingPaths and pendingStretches are parallel queues. The stretches entry is null when
        // the stretch does not change.
        this.pendingPaths.addElement(path);
        
        this.pendingStretches.addElement(stretches);
        
        viewListener.repaintView();
        
        return numSteps;
        
    }
    
    final void stepAnimation() {
        
        if (this.pendingPaths.isEmpty())
            
            return;
        
        // Both queue heads are read before anything is removed.
        Vector stretches = (Vector) this.pendingStretches.firstElement();
        
        Vector path = (Vector) this.pendingPaths.firstElement();
        
        MobiusTransform mobiustransform = (MobiusTransform) path.firstElement();
        
        path.removeElementAt(0);
        
        // Both heads are removed together so the queues stay aligned; stretches was read beforehand.
        if (path.isEmpty()) {
            
            this.pendingPaths.removeElementAt(0);
            
            this.pendingStretches.removeElementAt(0);
            
        }
        
        // setStretch runs before setTransform: it updates the stretch field, and its own transform
        // change is then replaced by the queued frame, which was already built for that stretch.
        if (stretches != null) {
            
            Double double1 = (Double) stretches.firstElement();
            
            stretches.removeElementAt(0);
            
            setStretch(double1.doubleValue());
            
        }
        
        setTransform(mobiustransform);
        
    }
    
    private final void jumpBetween(Complex cpx, Complex cpx1) {
        
        // Composes the move onto the current transform, so repeated calls accumulate.
        setTransform(transformBetween(cpx, cpx1).compose(this.transform));
        
    }
    
    public final TreeNode getFocusNode() {
        
        return this.focusNode;
        
    }
    
    public final int getLayoutStyle() {
        
        return this.layoutStyle;
        
    }
    
    public final boolean isOpen(TreeNode treenode) {
        
        // The node must have a vertex, otherwise the call fails.
        return ((Vertex) treenode.getVertex()).isOpen();
        
    }
    
    private static final void verifyLong(long l) {
        
        if (l < 0L)
            
            l = -l;
        
    }
    
    /*    decodes the scrambled license words and checks name, expiry, product, version and host */
    private final void verifyLicense(long[] larray, String s, String s1, Applet applet) throws TreeException {

        // Word 0 fields: bits 48-62 name hash, 32-47 expiry, 21-30 product code, 11-20 version,
        // 3-10 node count, bit 2 address mode, bits 0-1 top of an IPv4 address. This matches the
        // layout encodeLicense builds in its word 0.
        int i = (int) ((larray[0] & 0x7fff000000000000L) >>> 48);
        
        if (hashName(s) != i)
            
            throw new TreeException("Invalid license: licensee name is invalid.");

        int j = (int) ((larray[0] & 0xffff00000000L) >>> 32);
        
        int ai[] = new int[3];
        
        // Expiry is a 4-bit month stored zero-based (as GregorianCalendar expects), a 5-bit day
        // stored minus one, and a 7-bit year offset; offset 0 means no expiry.
        ai[0] = (j & 0xf000) >>> 12;
        
        ai[1] = (j & 0xf80) >>> 7;
        
        ai[2] = j & 0x7f;
        
        if (ai[2] != 0) {
            
            Calendar calendar = new GregorianCalendar();
            
            Calendar calendar1 = new GregorianCalendar(1990 + ai[2],ai[0],1 + ai[1]);
            
            // Expired once the current time passes the start of the stored day.
            if (calendar.after(calendar1))
                
                throw new TreeException("License expired as of " + calendar1.getTime());
            
        }
        
        // The product field must be exactly 19 and the version field at least 2.
        if ((int) ((larray[0] & 0x7fe00000L) >>> 21) != 19)
            
            throw new TreeException("Invalid license: not licensed for Hyperbolic Tree for Java.");
        
        if ((int) ((larray[0] & 0x1ff800L) >>> 11) < 2)
            
            throw new TreeException("Invalid license: not licensed for version 2.");
        
        int i1 = (int) (larray[0] & 0x7ffL);
        
        // Bits 3-10 carry an encodeNumber code; the larger of this limit and the current one is
        // kept.
        this.licensedNodes = Math.max(licenseNodes(i1 >>> 3), this.licensedNodes);
        
        long l1 = larray[1] & 0x3fffffffL;
        
        // Address mode: word 1's 30 low bits plus bits 0-1 rebuild a 32-bit IPv4 address, unpacked
        // most significant byte first.
        if ((i1 & 4) > 1) {
            
            l1 |= (long) (i1 & 3) << 30;
            
            byte[] abyte0 = new byte[4];
            
            for (int j1 = 0; j1 < 4; j1++) {
                
                abyte0[3 - j1] = (byte) (int) (255L & l1);
                
                l1 >>>= 8;
                
            }
            
            if (!isAllOnes(abyte0)) {
                
                // flag marks a licensed loopback address 127.0.0.1.
                boolean flag = (abyte0[0] == 127) && (abyte0[1] == 0) && (abyte0[2] == 0) && (abyte0[3] == 1);
                
                Object obj = null;
                
                try {
                    
                    obj = InetAddress.getLocalHost();
                    
                } catch (UnknownHostException unknownhostexception) {
                }
                
                byte[] abyte1 = null;
                
                if (obj != null)
                    
                    abyte1 = ((InetAddress)obj).getAddress();
                
                byte[] abyte2 = null;
                
                // With an applet the code-base host is resolved; without one, a non-loopback
                // license must match the local address, a check skipped when the local host is
                // unknown.
                if (applet != null) {
                    
                    String s2 = applet.getCodeBase().getHost();
                    
                    if (s2 != null && s2.length() != 0) {
                        
                        try {
                            
                            obj = InetAddress.getByName(s2);
                            
                        } catch (UnknownHostException unknownhostexception1) {
                        }
                        
                    }
                    
                    if (obj != null)
                        
                        abyte2 = ((InetAddress)obj).getAddress();
                    
                } else if (!flag && abyte1 != null && !sameAddress(abyte1, abyte0))
                    
                    throw new TreeException("Invalid license for running on this machine.");
                
                // A loopback license run as an applet requires the code-base host to be the local
                // machine; any other license requires the code base to be the licensed address.
                if (flag && abyte1 != null && abyte2 != null && !sameAddress(abyte1, abyte2))
                    
                    throw new TreeException("Invalid license for running as a remote applet.");
                
                if (!flag && abyte2 != null && !sameAddress(abyte2, abyte0))
                    
                    throw new TreeException("Invalid license for running as an applet from that address.");
                
            }
            
            // Only this address-mode path clears the evaluation flag; the host-name path below
            // leaves it set.
            this.evaluation = false;
            
            return;
            
        }
        
        // Host-name mode: the 30-bit hash of the host string must match, and the license then only
        // works in an applet whose code-base host equals that string, ignoring case.
        if (hashKey(s1) != l1)
            
            throw new TreeException("Invalid license: key not valid for specified host.");
        
        if (applet == null)
            
            throw new TreeException("Invalid for running on this machine.");
        
        if (!applet.getCodeBase().getHost().equalsIgnoreCase(s1))
            
            throw new TreeException("Invalid license for running as an applet from that host.");
        
    }
    
    private static final boolean sameAddress(byte[] abyte0, byte[] abyte1) {
        
        // Two nulls count as equal; otherwise lengths and every byte must match.
        if (abyte0 == null && abyte1 == null)
            
            return true;
        
        if (abyte0 == null || abyte1 == null)
            
            return false;
        
        if (abyte0.length != abyte1.length)
            
            return false;
        
        for (int i = 0; i < abyte0.length; i++)
            
            if (abyte0[i] != abyte1[i])
                
                return false;
        
        return true;
        
    }
    
    /**
     * Compact code for a count: 0 gives 0, under 100 gives 1, otherwise ten times (digit count -
     * 3) plus the leading digit rounded up. 30000 gives 23 and 250 gives 3, which licenseNodes
     * turns back into 300.
     */
    static final int encodeNumber(long l) {
        
        if (l == 0L)
            
            return 0;
        
        if (l < 100L)
            
            return 1;
        
        int i = 0;
        
        for (long l1 = l; l1 > 9L; i++)
            
            l1 /= 10L;
        
        long l2 = 1L;
        
        for (int j = 0; j < i; j++)
            
            l2 *= 10L;
        
        int k = (int) (l / l2);
        
        if (l > k * l2)
            
            k++;
        
        return (i - 2) * 10 + k;
        
    }
    
    /**
     * Shifts in 7 bits per character of the first 8 uppercase characters (at most 56 bits), then
     * reduces modulo 32703 so the result fits 15 bits; "AB" gives 65*128 + 66 = 8386.
     */
    static final int hashName(String s) {
        
        long l = 0L;
        
        s = s.toUpperCase();
        
        int i = Math.min(8, s.length());
        
        for (int j = 0; j < i; j++) {
            
            char c=s.charAt(j);
            
            l = (l << 7) + (long) (c & 0x7f);
            
        }
        
        l %= 32703L;
        
        return (int) (l & 0x7fff);
        
    }
    
    static final long hashKey(String s) {
        
        long l = 0L;
        
        s = s.toUpperCase();
        
        // Each pass re-reads from the start of the string: a 20-character string reads 9, 9, then
        // 2 characters. Bits shifted past 64 are lost, and the low 30 bits of the remainder are
        // returned.
        for (int j = s.length(); j > 0; j -= 9) {
            
            for (int i = 0; i < j && i < 9; i++) {
                
                char c = s.charAt(i);
                
                l = (l << 7) + (long) (c & 0x7f);
                
            }
            
        }
        
        l %= 1073740627L;
        
        return l & 0x3fffffffL;
        
    }
    
    /**
     * Returns the collapsed ancestor nearest the root, or fallback if every ancestor is open. For
     * root(open) > A(closed) > B(closed) > node, the result is A, whose vertex is the one drawn.
     */
    final TreeNode findVisibleParent(TreeNode node, TreeNode fallback) {
        
        TreeNode parent = node.getParent();
        
        if (parent == null)
            
            return fallback;
        
        
        if(isOpen(parent) )
            
            return findVisibleParent(parent, fallback);
        
        return findVisibleParent(parent, parent);
        
    }
    
    public final TreeNode nodeAtCenter(Point point) {
        
        // Finds the node nearest the view centre and writes its pixel position into point.
        TreeNode node = nodeAtScreen((int)this.centerX, (int)this.centerY);
        
        projectToScreen(node, point);
        
        return node;
        
    }
    
    public final boolean projectToScreen(TreeNode node, Point point) {
        
        // Null input reports (-1,-1) and false.
        if (node == null || treeData == null) {
            
            point.x = -1;
            
            point.y = -1;
            
            return false;
            
        }
        
        // A node hidden under a collapsed ancestor is replaced by that ancestor for projection,
        // and the method returns false; a visible node returns true.
        TreeNode visible = findVisibleParent(node, node);
        
        if (visible.equals(node))
            
            visible = null;
        
        else
            
            node = visible;
        
        Vertex vertex = (Vertex)node.getVertex();
        
        // A node without a vertex reports (-1,-1), but the return value still reflects visibility.
        if (vertex == null) {
            
            point.x = -1;
            
            point.y = -1;
            
        } else {
            
            Complex cpx = transform.transform(HyperbolicMath.scale(vertex.getPosition(), stretch));
            
            point.x = roundedProduct(cpx.getReal(), centerX);
            
            point.y = roundedProduct(cpx.getImag(), centerY);
            
        }
        
        return visible == null;
        
    }
    
    public final synchronized TreeNode nodeAtScreen(int ax, int ay) {
        
        // A coordinate of -1 is read as the centre line on that axis.
        double d = ax != -1 ? toUnit(ax,this.centerX ) : 0.0D;
        
        double d1 = ay != -1 ? toUnit(ay, this.centerY) : 0.0D;
        
        Complex cpx = new Complex(d, d1);
        
        Complex cpx1 = this.inverseTransform.transform(cpx);
        
        return this.rootVertex.findNearest(this.stretch, cpx1).getNode();

    }
    
    private static final long[] encodeLicense(String name, String expiry, String key, String nodeLimit, String host) {
        
        // Null fields stop encoding early and return the partly filled four-word array, so
        // loadLicense's length check still passes.
        if (key != null && key.length() > 16) {
            
            name = key.substring(17) + name;
            
            key = key.substring(0, 17);
            
        }
        
        long la[] = null;
        
        long[] arraya = new long[4];
        
        int i = 0;
        
        int i1 = 0;
        
        long l = 0L;
        
        boolean flag = true;
        
        boolean flag1 = true;
        
        /* Encode Licensee Name */
        
        String s1 = name;
        
        if (s1 == null)
            
            return arraya;
        
        arraya[0] = hashName(s1);
        
        /* Encode License Expiration Date */
        
        String s2 = expiry;
        
        if (s2 == null)
            
            return arraya;
        
        int ai[] = new int[3];
        
        for (int j = 0; j < 3; j++) {
            
            long l1 = 0L;
            
            int k = s2.indexOf('/');
            
            int i2 = s2.length();
            
            if (k == -1)
                
                k = i2;
            
            try {
                
                l1 = (new Integer(s2.substring(0, k))).intValue();
                
            } catch (NumberFormatException _ex) {
            }
            
            // Expiry parts are month/day/year; an unparsable part reads as 0, and years below 1990
            // become offset 0, which verifyLicense treats as no expiry.
            ai[j] = (int) l1;
            
            if (j == 2)
                
                l1 = Math.max(1990L, l1) - 1990L;
            
            else
                
                l1--;
            
            s2 = s2.substring(k == i2 ? i2 : k + 1);
            
            int j2 = j == 0 ? 4 : j == 1 ? 5 : 7;
            
            arraya[0] = (arraya[0] << j2) + ((1 << j2) - 1 & l1);
            
        }
        
        arraya[0] <<= 1;
        
        int l2 = 10;
        
        int j3 = (1 << l2) - 1;
        
        // Fixed product code 19 and version 2, 10 bits each, then the 8-bit node code.
        arraya[0] = (arraya[0] << l2) + (long) (j3 & 19);
        
        arraya[0] = (arraya[0] << l2) + (long) (j3 & 2);
        
        /* Encode Node Limit */
        
        String s3 = nodeLimit;
        
        if (s3 == null)
            
            return arraya;
        
        long l3 = 0L;
        
        try {
            
            l3 = (new Long(s3)).longValue();
            
        } catch (NumberFormatException _ex) {
            
        }
        
        arraya[0] = (arraya[0] << 8) + (long) encodeNumber(l3);
        
        /* Encode Machine Location/IP Address */
        
        String s4 = host;
        
        if (s4 == null)
            
            return arraya;
        
        char c = s4.charAt(0);
        
        // A host starting with a digit is read as a dotted quad: its bytes fill word 1, the mode
        // bit is set, and the top two address bits move into word 0, leaving 30 bits in word 1.
        // Other hosts store hashKey in word 1 with three zero bits in word 0.
        if (c >= '0' && c <= '9') {
            
            for (int j1 = 0; j1 < 4; j1++) {
                
                long l2s = 0L;
                
                int k2 = s4.indexOf('.');
                
                int k3 = s4.length();
                
                if (k2 == -1)
                    
                    k2 = k3;
                
                try {
                    
                    l2s = (new Integer(s4.substring(0, k2))).intValue();
                    
                } catch (NumberFormatException _ex) {
                }
                
                s4 = s4.substring(k2 == k3 ? k3 : k2 + 1);
                
                arraya[1] = (arraya[1] << 8) + (255L & l2s);
                
            }
            
            arraya[0] = arraya[0] << 1 | 1L;
            
            arraya[0] = (arraya[0] << 2) + ((arraya[1] & 0xc0000000L) >>> 30);
            
            arraya[1] &= 0x3fffffffL;
            
        } else {
            
            arraya[1] = hashKey(s4);
            
            arraya[0] <<= 1;
            
            arraya[0] <<= 2;
            
        }
        
        /* Encode Key Characters */
        
        String s5 = key;
        
        if (s5 == null)
            
            return arraya;
        
        int l4 = s5.length();
        
        for (int l5 = 0; l5 < l4; l5++) {
            
            long l5s = 0L;
            
            char c1 = s5.charAt(l5);
            
            l5s = digitValue(c1);
            
            // Six bits per key character: characters 0-10 go to word 2 and 11 onward to word 3.
            // Eleven characters make 66 bits, so the first character's top two bits fall off word
            // 2.
            int i3 = l5 >= 11 ? 3 : 2;
            
            arraya[i3] = (arraya[i3] << 6) + (63L & l5s);
            
        }
        
        return arraya;
        
    }
    
    public final TreeView getView() {return view; }
    /**
     * Origin-anchored rectangle with the view size truncated to ints.
     */
    public final Rectangle getViewBounds() {return new Rectangle((int)view.getWidth(), (int)view.getHeight()); }
    
    public final DataModel getTreeData() {return treeData; }
    
    public final double getStretch() { return stretch; }
    
    public final boolean isSelected(Object  obj) {
        
        return selected.indexOf(obj) != -1;
        
    }
    
    public final double distanceOf(TreeNode node)     {
        
        Vertex vertex = (Vertex)node.getVertex();
        
        Complex cpx1 = transform.transform(HyperbolicMath.scale(vertex.getPosition(), stretch));
        
        // 1 minus the squared disc radius of the node: 1 at the centre, approaching 0 at the rim;
        // the node must have a vertex.
        return 1.0D - cpx1.normSquared();
        
    }
    
    public HyperTree(ViewListener viewlistener, DataModel treedata, TreeView treeview, Applet applet, String[] licenseInfo) throws TreeException {
        stretch = 1.0D;
        rotation = 0.0D;
        fraction = 1.0D;
        spacingFixed = false;
        delay = 200;
        // Starts in evaluation mode with a 20-node limit until a license changes it.
        evaluation = true;
        licensedNodes = 20L;
        initialNodeLimit = licensedNodes;
        clipped = false;
        treeData = null;
        visibleCount = 0;
        rootVertex = null;
        lastPaintTime = 0L;
        modified = false;
        showRoutes = false;
        routeEdges = new Hashtable();
        focusNode = null;
        depthLimit = 2;
        pendingSteps = 0;
        pendingPaths = new Vector();
        pendingStretches = new Vector();
        nodeStates = new Hashtable(20);
        addedNodes = new Vector();
        addedTimes = new Vector();
        viewListener= viewlistener;
        // Floating division here, unlike resize, so odd sizes keep the half pixel.
        centerX = treeview.getWidth()/2.0;
        centerY = treeview.getHeight()/2.0;
        maxRadius = Math.max(centerX, centerY);
        view = treeview;
        layoutStyle = 0;
        selected = new Vector();
        // A transform exists before the license and data are loaded; the license is processed
        // before setData so a license that clears evaluation lets setData accept a dataset with
        // children. A TreeException from the license makes construction fail.
        resetCenter();
        if(licenseInfo != null)
            loadLicense(licenseInfo, applet);
        setData(treedata);
        lastPaintTime = System.currentTimeMillis();
    }
}
