/*
 * Draws a tree's nodes into an offscreen image as labelled boxes, with optional icons, thumbnails,
 * overlay bars and markers, and records where each node landed so later clicks and selection
 * accents can find it. drawImage binds the image, its Graphics and the layout engine. updateNode
 * then clears the per-pass caches, fills the buffer and asks the host panel to paint, while
 * layoutNode, drawSelection, drawRegion and drawLink are the public drawing entry points.
 * elementList, boundsCache, polygonCache and drawStates are parallel vectors that share one index
 * per drawn node; addElement fills them and pickElementAt, boundsOf and polygonOf read them. A
 * pending and an active object list, fed by addObject and beginUpdate and swapped by
 * commitPending, choose which nodes get hit markers. paintTree copies the buffer onto a target
 * Graphics and draws selection accents over it.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds layout and style settings as serializable fields, and keeps every cache, image and
 * graphics handle transient so they are rebuilt per session.
 */
public class GraphCanvas implements Serializable, TreeView
{
    
    /**
     * Writes only the non-transient settings; caches, images and bindings to the layout engine are
     * not stored and must be bound again through drawImage after reading.
     */
    private final void writeObject(ObjectOutputStream o)
    throws IOException
    {
	o.defaultWriteObject();
    }
    
    // Transient caches are not serialized, so they are rebuilt before reading.
    private final void readObject(ObjectInputStream o)
    throws ClassNotFoundException, IOException
    {
	initialize();
	o.defaultReadObject();
    }
    
    //--- STATIC FIELDS AREA
    
    public static final boolean[] stylePlainMask = { true, false, false, false, false, false, false, false, false, false, false, false };
    /**
     * Each mask has twelve entries, one per index of styleFlags, so any of them can be passed to
     * setStyleFlags. Every mask sets index 0, which isTextVisible reads.
     */
    public static final boolean[] stylePairMask = { true, true, false, false, false, false, false, false, false, false, false, false };
    public static final boolean[] styleAltMask = { true, false, true, false, false, false, false, false, false, false, false, false };
    public static final boolean[] styleTripleMask = { true, true, true, false, false, false, false, false, false, false, false, false };
    public static final boolean[] styleSimpleMask = { true, false, false, false, true, false, false, false, false, false, false, false };
    public static final boolean[] styleLabelMask = { true, true, false, false, true, false, false, false, false, false, false, false };
    public static final boolean[] styleAltLabelMask = { true, false, true, false, true, false, false, false, false, false, false, false };
    public static final boolean[] styleFullMask = { true, true, true, false, true, false, false, false, false, false, false, false };
    public static final boolean[] styleFullPlusMask = { true, true, true, false, true, false, false, false, false, false, true, false };
    public static final boolean[] styleWideMask = { true, false, true, true, true, false, false, false, false, false, false, false };
    public static final boolean[] styleBoxMask = { true, false, true, false, true, true, false, false, false, false, false, false };
    /**
     * Turns on all twelve style indices at once.
     */
    public static final boolean[] allStyles = { true, true, true, true, true, true, true, true, true, true, true, true };
    
    /**
     * Per-vertex nudges used by drawArrowPolygon; the arrays are grouped by how many vertices an
     * outline has (4, 5, 6, 6 for the bottom side, 9, and 9 for the bottom side).
     */
    private static final int xDelta4Arr[] = { 1, -1, -1, 1 };
    private static final int yDelta4Arr[] = { 1, 1, -1, -1 };
    private static final int xDelta5Arr[] = { 0, -1, -1, 0, 1 };
    private static final int yDelta5Arr[] = { 1, 1, -1, -1, 0 };
    private static final int xDelta6Arr[] = { 0, -1, -1, 1, 1, 1 };
    private static final int yDelta6Arr[] = { 1, 1, -1, -1, 0, 0 };
    private static final int xDelta6AltArr[] = { 1, 1, -1, -1, 0, 1 };
    private static final int yDelta6AltArr[] = { 0, 1, 1, -1, -1, 0 };
    private static final int xDelta9Arr[] = { 1, -1, -1, -1, -1, 1, 1, 1, 1 };
    private static final int yDelta9Arr[] = { 1, 1, -1, -1, -1, -1, -1, -1, 0 };
    private static final int xDelta9AltArr[] = { 1, 1, 1, -1, -1, -1, -1, 1, 1 };
    private static final int yDelta9AltArr[] = { 1, 1, 1, 1, 1, 1, -1, -1, 0 };
    
    /**
     * Row r of both tables is chosen in drawArrowPolygon as min(8, npoints) - 4, plus one for
     * bottom-side outlines with more than five vertices. For example, an 8-point outline on the
     * bottom side uses row 5.
     */
    private static final int xOffsetTable[][] = { xDelta4Arr, xDelta5Arr, xDelta6Arr, xDelta6AltArr, xDelta9Arr, xDelta9AltArr };
    private static final int yOffsetTable[][] = { yDelta4Arr, yDelta5Arr, yDelta6Arr, yDelta6AltArr, yDelta9Arr, yDelta9AltArr };
    
    
    //--- INSTANCE FIELDS AREA
    
    transient Refreshable changeListener;
    
    /**
     * Parallel with drawStates. Entry i of each vector describes the i-th node recorded this pass:
     * the node, its int[] {x1, y1, x2, y2} hit bounds, its outline polygon or null, and its draw
     * geometry.
     */
    private transient Vector polygonCache, boundsCache, elementList;
    private transient Vector drawStates;
    /**
     * Per-node geometry stored by selectNode and replayed by rebuildStyles, which lets
     * drawSelection skip nodes whose drawing has not changed.
     */
    transient ElementCache elementCache;
    
    /**
     * pendingObjects collects keys through addObject until commitPending promotes it to
     * activeObjects; activeObjects is null until the first commit.
     */
    private transient Vector activeObjects, pendingObjects;
    /**
     * Tree nodes derived from activeObjects by rebuildDerived. replacedFlags and hitFlags share
     * its indices and are recreated whenever it is rebuilt.
     */
    private transient Vector derivedElements;
    private transient boolean replacedFlags[], hitFlags[];
    /**
     * The occurrence whose accents paintTree draws; it is compared with isSameOccurrence, not by
     * identity.
     */
    transient TreeNode selectedElement;
    /**
     * Last node drawn as the small focused square in drawSelection; findNodeAt returns early for
     * it.
     */
    private transient TreeNode lastSelected;
    transient DataModel dataSource;
    transient HierarchySource hierarchySource;
    private transient Object focusObject;
    /**
     * pendingRefresh means pendingObjects must be promoted on the next commitPending; needsRebuild
     * makes the next updateNode clear the element caches even on flat or full redraws.
     */
    private transient boolean pendingRefresh, needsRebuild;
    
    /**
     * bufferImage and bufferGraphics are the offscreen target; paintGraphics is either the same
     * Graphics or a clipped child offset by originX and originY.
     */
    private transient Image bufferImage, backgroundImage;
    transient Graphics paintGraphics;
    private transient Graphics bufferGraphics;
    /**
     * Shared by all image loads through loadImage; access is synchronized because every load uses
     * tracker ID 0.
     */
    private transient MediaTracker imageTracker;
    
    transient HyperTree layoutEngine;
    transient boolean hasArrowHead, hasHighlight;
    transient FontMetrics fontMetrics;
    /**
     * While either flag is set, drawSelection redraws from stored geometry. inRebuild bypasses the
     * elementCache skip, and inUpdate stops new entries being appended to the parallel vectors.
     */
    transient boolean inUpdate = false, inRebuild = false;
    transient int charWidth, lineHeight, fontAscent;
    /**
     * Index of the last element matched by pickElementAt, or -1. updateElement tries it first
     * before scanning.
     */
    private transient int hitIndex;
    transient Polygon arrowPolygon;
    /**
     * Rectangle drawn by paintTree in accentColor when hasHighlight is set and there is no arrow
     * head.
     */
    transient int highlightX, highlightY, highlightHeight, highlightWidth;
    
    /**
     * originX and originY offset drawing inside the buffer. The extra sizes only widen the area
     * updateNode clears when there is no buffer image.
     */
    private int originX = 0, originY = 0, extraWidth = 0, extraHeight = 0;
    /**
     * Both radii store half the value set through setHeight and setWidth.
     */
    private double radiusX = 25, radiusY = 25;
    boolean interactive = false;
    
    private boolean fullRedraw = false;
    
    TreeRenderer hostPanel;
    
    private Color fillColor = Color.white;
    private boolean filled = false;
    private int labelMode = 0;
    private int truncateMode = 0;
    private int wrapChars = 13;
    
    private int truncateLength = 30;
    private int layoutMode = 2;
    private boolean skipImageLoading = false;
    /**
     * Exactly twelve entries. setStyleFlags copies into this array rather than replacing it, so
     * the length check there keeps the indices valid.
     */
    private boolean[] styleFlags = new boolean [12];
    private int barMode = 1;
    
    private Font labelFont;
    private Color textColor = Color.black;
    private String label = null;
    private boolean boxVisible = true;
    private boolean horizontalLayout, verticalLayout;
    private int arrowSide = 0;
    private Color secondaryColor = Color.gray;
    private Color accentColor = Color.red;
    Color highlightColor = Color.red;
    private Color panelColor = Color.white;
    private Color selectionColor = Color.red;
    private Color defaultColor = Color.black;
    private Color fadedColor = Color.gray;
    
    /**
     * Small diamond used for hit markers at point nodes, centred on the node position.
     */
    private static final int markerXs[] = { 0, 4, 0, -3 };
    private static final int markerYs[] = { -4, 0, 3, 0 };
    private static final int arrowXs[] = { 0, 5, 0, -5 };
    private static final int arrowYs[] = { -5, 0, 5, 0 };
    /**
     * MediaTracker needs a Component; this one exists only to host image tracking and is never
     * displayed.
     */
    private static final Component trackerHost = new PlaceholderComponent();
    
    /**
     * Starts a paint pass. It records the selection and modes and clears the accent state, then
     * rebuilds the buffer background unless the pass is flat or a full redraw.
     */
    public final void updateNode(TreeNode node, boolean isInteractive, boolean flat, boolean isFullRedraw)
    {
	selectedElement = node;
	interactive = isInteractive;
	fullRedraw = isFullRedraw;
	hasHighlight = hasArrowHead = false;
	lastSelected = null;
	// A pending reset forces one clear here, even on the early-return paths below.
	if(needsRebuild)
	{
	    clearElements();
	    needsRebuild = false;
	}
	// Flat and full-redraw passes keep the existing buffer and element caches; a full redraw
	// replays them later through redrawAll in paintTree.
	if(flat || isFullRedraw)
	    return;
	// Clears before commitPending so the hit flags and element indices of the new pass start from
	// empty.
	clearElements();
	commitPending();
	int width, height;
	// Without a buffer image the cleared area is derived from the settings. For example, origin
	// (0,0), radii of 25 and no extras give a 50 by 50 fill.
	if(bufferImage != null)
	{
	    width = bufferImage.getWidth(hostPanel);
	    height = bufferImage.getHeight(hostPanel);
	}
	else
	{
	    width = originX + (int)(2D * radiusX) + extraWidth;
	    height = originY + (int)(2D * radiusY) + extraHeight;
	}
	bufferGraphics.setColor(fillColor);
	bufferGraphics.fillRect(0, 0, width, height);
	if(backgroundImage != null)
	{
	    if(!skipImageLoading)
		loadImage(backgroundImage, "background");
	    // The background image is drawn at a fixed 15-pixel inset; when skipImageLoading is set,
	    // drawImage paints whatever part of it is already loaded.
	    bufferGraphics.drawImage(backgroundImage, 15, 15, hostPanel);
	}
	// The host panel draws the tree into the buffer at this point, so everything above is the
	// backdrop behind the nodes.
	hostPanel.paintTree(bufferGraphics);
	// The caption is drawn after the tree so it sits on top. The previous font is restored because
	// bufferGraphics is shared with later drawing.
	if(label != null && label.length() > 0)
	{
	    Font font = bufferGraphics.getFont();
	    bufferGraphics.setFont(labelFont);
	    bufferGraphics.setColor(textColor);
	    bufferGraphics.drawString(label, originX + 18, originY + 28);
	    bufferGraphics.setFont(font);
	}
    }
    
    /**
     * Returns true only when the Manhattan distance |dx| + |dy| exceeds the threshold. For
     * example, in interactive mode dx = 60 and dy = 50 give 110 > 100, so the result is true.
     * Layout mode 1 always yields false; in interactive mode only layout mode 0 can yield true.
     */
    public final boolean hitTest(int dx, int dy)
    {
	if(horizontalLayout || interactive && !verticalLayout)
	    return false;
	int threshold = interactive ? 100 : 10;
	if(threshold >= Math.abs(dx) + Math.abs(dy))
	    return false;
	return true;
    }

    /**
     * Binds the target buffer, its Graphics and the layout engine. Font metrics are taken only
     * when an image is supplied, and drawSelection depends on them for text layout.
     */
    public final void drawImage(Image image, Graphics graphics, HyperTree tree)
    {
	layoutEngine = tree;
	dataSource = layoutEngine.getTreeData();
	// hierarchySource is only assigned when the data is hierarchical; otherwise it keeps whatever
	// value it had before.
	if(dataSource instanceof HierarchySource)
	    hierarchySource = (HierarchySource)layoutEngine.getTreeData();
	bufferImage = image;
	bufferGraphics = graphics;
	paintGraphics = bufferGraphics;
	if(image != null)
	{
	    fontMetrics = bufferGraphics.getFontMetrics();
	    lineHeight = fontMetrics.getHeight();
	    fontAscent = fontMetrics.getAscent();
	    charWidth = fontMetrics.charWidth('N');
	}
	// With a non-zero origin, drawing goes through a child Graphics translated to the origin and
	// clipped to twice the radii. For example, radiusX = 25 gives a clip 50 pixels wide.
	if(originX != 0 || originY != 0)
	    paintGraphics = bufferGraphics.create(originX, originY, (int)radiusX * 2, (int)radiusY * 2);
    }
    
    public final void setHeight(double height)
    {
	// Stored as half the given value; getHeight doubles it back.
	radiusY = height / 2D;
    }
    
    public final double getHeight()
    {
	return 2D * radiusY;
    }
    
    public final void setWidth(double width)
    {
	// Sets radiusX, which is used for the clip width in drawImage.
	radiusX = width / 2D;
    }
    
    public final double getWidth()
    {
	return 2D * radiusX;
    }
    
    public final int getOriginX()
    {
	return originX;
    }
    
    public final void setOriginY(int n)
    {
	originY = n;
    }
    
    public final int getOriginY()
    {
	return originY;
    }
    
    public final void setLabelMode(int n)
    {
	labelMode = n;
    }
    
    public final int getLabelMode()
    {
	return labelMode;
    }
    
    public final void setTruncateMode(int n)
    {
	truncateMode = n;
    }
    
    public final int getTruncateMode()
    {
	return truncateMode;
    }
    
    /**
     * Rejects arrays of any length other than 12, so the masks above are the expected input.
     */
    public final void setStyleFlags(boolean[] b)
    {
	if(b.length != 12)
	    throw new IllegalArgumentException("Invalid length for style array!");
	System.arraycopy(b, 0, styleFlags, 0, 12);
    }
    
    /**
     * No range check: n outside 0..11 throws ArrayIndexOutOfBoundsException.
     */
    public final void setStyleFlag(int n, boolean b)
    {
	styleFlags[n] = b;
    }
    
    public final boolean getStyleFlag(int n)
    {
	return styleFlags[n];
    }
    
    public final void setSelectionColor(Color color)
    {
	// Passing null restores red instead of storing null; the other colour setters that use this
	// pattern fall back to their own defaults in the same way.
	selectionColor = color == null ? Color.red : color;
    }
    
    public final Color getSelectionColor()
    {
	return selectionColor;
    }
    
    /**
     * Index 3 of styleFlags is the thumbnail switch that drawSelection reads through
     * isThumbnailsEnabled.
     */
    public final void setThumbnailsEnabled(boolean b)
    {
	styleFlags[3] = b;
    }
    
    public final boolean isThumbnailsEnabled()
    {
	return styleFlags[3];
    }
    
    public final void setBoxVisible(boolean b)
    {
	boxVisible = b;
    }
    
    public final boolean isBoxVisible()
    {
	return boxVisible;
    }
    
    public final boolean isTextVisible()
    {
	return styleFlags[0];
    }
    
    /**
     * Index 5 switches on the scale overlay; barMode then chooses between a bar (0) and a bullet
     * circle (1) in drawSelection.
     */
    public final boolean isOverlayEnabled()
    {
	return styleFlags[5];
    }
    
    public final void setFilled(boolean b)
    {
	filled = b;
    }
    
    public final boolean isFilled()
    {
	return filled;
    }
    
    public final int getExtraWidth()
    {
	return extraWidth;
    }
    
    public final void setHighlightColor(Color c)
    {
	highlightColor = c == null ? Color.red : c;
    }
    
    public final Color getHighlightColor()
    {
	return highlightColor;
    }
    
    public final void setBarMode(int n)
    {
	barMode = n;
    }
    
    public final void setSecondaryColor(Color c)
    {
	secondaryColor = c == null ? Color.gray : c;
    }
    
    public final Color getSecondaryColor()
    {
	return secondaryColor;
    }
    
    public final void setArrowSide(int n)
    {
	arrowSide = n;
    }
    
    public final void setWrapChars(int n)
    {
	wrapChars = n;
    }
    
    public final int getWrapChars()
    {
	return wrapChars;
    }
    
    public final void setTruncateLength(int n)
    {
	truncateLength = n;
    }
    
    public final int getTruncateLength()
    {
	return truncateLength;
    }
    
    /**
     * Only modes 0, 1 and 2 change the orientation flags that hitTest reads; any other value is
     * stored but leaves the previous flags in place.
     */
    public final void setLayoutMode(int n)
    {
	layoutMode = n;
	switch (layoutMode)
	{
	case 0:
	    horizontalLayout = false;
	    verticalLayout = true;
	    break;
	case 1:
	    horizontalLayout = true;
	    verticalLayout = false;
	    break;
	case 2:
	    verticalLayout = horizontalLayout = false;
	    break;
	default:
	    break;
	}
    }
    
    public final void setDefaultColor(Color color)
    {
	defaultColor = color == null ? Color.black : color;
    }
    
    public final void setSkipImageLoading(boolean b)
    {
	skipImageLoading = b;
    }
    
    /**
     * Unlike the other colour setters this accepts null, and paintTree then skips the accent
     * outline.
     */
    public final void setAccentColor(Color color)
    {
	accentColor = color;
    }
    
    public final void setPanelColor(Color color)
    {
	panelColor = color == null ? Color.white : color;
    }
    
    public final Color getPanelColor()
    {
	return panelColor;
    }
    
    public final void setFadedColor(Color color)
    {
	fadedColor = color == null ? Color.gray : color;
    }
    
    public final Color getFadedColor()
    {
	return fadedColor;
    }
    
    public final void setLabelFont(Font font)
    {
	labelFont = font;
    }
    
    public final void setTextColor(Color color)
    {
	textColor = color == null ? Color.black : color;
    }
    
    public final void setLabel(String s)
    {
	label = s;
    }
    
    public final void setExtraHeight(int n)
    {
	extraHeight = n;
    }
    
    public final int getExtraHeight()
    {
	return extraHeight;
    }
    
    public final void setFillColor(Color color)
    {
	fillColor = color == null ? Color.white : color;
    }
    
    public final Color getFillColor()
    {
	return fillColor;
    }
    
    /**
     * A null node clears the whole element cache and reports true; otherwise the result is
     * whatever elementCache.removeNode reports for that node.
     */
    public final boolean isVisibleNode(TreeNode node)
    {
	if(node == null)
	{
	    elementCache.clear();
	    return true;
	}
	return elementCache.removeNode(node);
    }
    
    /**
     * An outline polygon takes precedence over the bounds. The bounds test is strict, so a point
     * on an edge, such as x == bounds[0], is not contained.
     */
    final boolean containsPoint(Point point, int[] bounds, Polygon polygon)
    {
	if(polygon != null)
	    return polygon.contains(point);
	if(point.x > bounds[0] && point.x < bounds[2] && point.y > bounds[1] && point.y < bounds[3])
	    return true;
	return false;
    }

    /**
     * Empties all four parallel vectors together so their indices stay aligned, and invalidates
     * hitIndex because it points into the old list.
     */
    private final void clearElements()
    {
	elementList.removeAllElements();
	boundsCache.removeAllElements();
	polygonCache.removeAllElements();
	drawStates.removeAllElements();
	hitIndex = -1;
	elementCache.flush();
    }
    
    /**
     * Redraws one node without recording a new entry. A node already in the list is replayed from
     * its stored geometry; otherwise it is projected and drawn as a point marker through
     * layoutNode. Returns whether the node was already in the list.
     */
    private final boolean updateElement(TreeNode node)
    {
	int index;
	inRebuild = true;
	inUpdate = true;
	// Reuses the index found by the last pick so the common case of updating the node just clicked
	// avoids the linear scan.
	if(hitIndex != -1 && node.isSameOccurrence((TreeNode)elementList.elementAt(hitIndex)))
	    index = hitIndex;
	else
	{
	    // The loop bound starts at size(), so a miss leaves index == size(), which is the
	    // not-found value tested below.
	    index = elementList.size();
	    for(int i = 0; i < index; i++)
		if(node.isSameOccurrence((TreeNode)elementList.elementAt(i)))
		{
		    index = i;
		    break;
		}
	    
	}
	if(index != elementList.size())
	{
	    DragSnapshot state = (DragSnapshot)drawStates.elementAt(index);
	    drawSelection(state.startPoint, state.endPoint, state.height, state.width, node, 
			    node.getKey().equals(focusObject));
	}
	else
	{
	    Point position = new Point();
	    layoutEngine.projectToScreen(node, position);
	    layoutNode (position.x, position.y, node, node.getKey().equals(focusObject));
	}
	inRebuild = false;
	inUpdate = false;
	return index != elementList.size();
    }
    
    /**
     * Replays stored drawings after the tree has been painted. Outside interactive mode every
     * cached entry with geometry is redrawn, and the selected element is redrawn last so its
     * accents land on top.
     */
    private final void rebuildStyles(boolean interactiveMode)
    {
	DragSnapshot state = null;
	TreeNode node = null;
	inRebuild = true;
	inUpdate = true;
	if(!interactiveMode)
	{
	    for(int i = 0; i < elementCache.size(); i++)
	    {
		node = elementCache.get(i);
		DragSnapshot cached = elementCache.getSnapshot(i);
		// Entries stored by selectNode for nodes that had not been drawn carry null points and are
		// skipped here.
		if(cached.startPoint != null)
		    drawSelection(cached.startPoint, cached.endPoint, cached.height, cached.width, node, elementCache.isFocusObject(node.getKey()));
	    }
	    
	    state = null;
	}
	// Only a match sets state, so when the selection is not in the list nothing extra is drawn,
	// even though node is left holding the last element.
	int count = elementList.size();
	for(int i = 0; i < count; i++)
	{
	    node = (TreeNode)elementList.elementAt(i);
	    if(node.isSameOccurrence(selectedElement))
	    {
		state = (DragSnapshot) drawStates.elementAt(i);
		break;
	    }
	}
	
	if(state != null)
	    drawSelection(state.startPoint, state.endPoint, state.height, state.width, node, node.getKey().equals(focusObject));
	inRebuild = false;
	inUpdate = false;
    }
    
    /**
     * Delegates to updateElement: the node is redrawn, and the result tells whether it was already
     * in the element list.
     */
    public final boolean isExpanded(TreeNode node)
    {
	return updateElement(node);
    }
    
    /**
     * Replays every recorded element with its stored geometry. The flags stop drawSelection from
     * skipping cached entries and from appending duplicates.
     */
    private final void redrawAll()
    {
	inRebuild = true;
	inUpdate = true;
	int count = elementList.size();
	for(int i = 0; i < count; i++)
	{
	    TreeNode node = (TreeNode)elementList.elementAt(i);
	    DragSnapshot state = (DragSnapshot)drawStates.elementAt(i);
	    drawSelection(state.startPoint, state.endPoint, state.height, state.width, 
			    node, node.getKey().equals(focusObject));
	}
	
	inRebuild = false;
	inUpdate = false;
    }
    
    /**
     * Draws a point marker for each derived hit node not yet drawn this pass; null slots left by
     * rebuildDerived are skipped. hitFlags and derivedElements are rebuilt together in
     * rebuildDerived, so the two lengths match.
     */
    private final void redrawHitItems()
    {
	if(activeObjects == null)
	    return;
	int count = derivedElements.size();
	for(int i = 0; i < count; i++)
	{
	    if(hitFlags[i])
		continue;
	    TreeNode node = (TreeNode)derivedElements.elementAt(i);
	    if(node != null)
	    {
		Point position = new Point();
		layoutEngine.projectToScreen(node, position);
		drawMarker(position.x, position.y, node.getKey());
	    }
	}
	
    }
    
    // Returns 0 when the node is not a hit, 2 when it replaced its hit ancestor, 1 otherwise.
    final int classifyHit(TreeNode node)
    {
	int found = -1;
	if(activeObjects == null)
	    return 0;
	int count = derivedElements.size();
	// No break, so when an occurrence appears more than once the last index wins.
	for(int i = 0; i < count; i++)
	    if(node.isSameOccurrence((TreeNode)derivedElements.elementAt(i)))
		found = i;
	
	if(found == -1)
	    return 0;
	// Marks the entry as drawn so redrawHitItems does not add a second marker for it.
	hitFlags[found] = true;
	return replacedFlags[found] ? 2 : 1;
    }
    
    /**
     * Fills the diamond with corners at (0,-4), (4,0), (0,3) and (-3,0) around x,y, then adds a
     * one-pixel dot at its bottom tip.
     */
    private final void drawMarker(int x, int y, Object object)
    {
	paintGraphics.setColor(selectionColor);
	Polygon polygon = new Polygon(markerXs, markerYs, 4);
	polygon.translate(x, y);
	paintGraphics.fillPolygon(polygon);
	paintGraphics.drawLine(x, y + 3, x, y + 3);
    }
    
    /**
     * Draws an outline nudged by one pixel per vertex and then undoes every change, so the
     * caller's polygon, which may be the cached outline, is unchanged on return. For example, a
     * 4-point rectangle uses row 0 and moves its corners by (1,1), (-1,1), (-1,-1) and (1,-1),
     * which pulls each corner inward.
     */
    private final void drawArrowPolygon(Polygon polygon, boolean bottom, boolean collapse, boolean wide)
    {
	int row = Math.min(8, polygon.npoints) - 4;
	int savedY = 0;
	
	if(polygon.npoints > 5 && bottom) row++;
	
	for(int j = 0; j < polygon.npoints; j++)
	{
	    polygon.xpoints[j] += xOffsetTable[row][j];
	    polygon.ypoints[j] += yOffsetTable[row][j];
	}
	if(polygon.npoints == 9)
	{
	    polygon.xpoints[0]--;
	    polygon.xpoints[7]--;
	}
	// Collapsing flattens vertices index and index+1 onto the y of vertex index+2 plus the shift.
	// In the 8- and 9-point thumbnail outlines this draws the thumbnail's far edge level with the
	// box edge.
	if(collapse && polygon.npoints > 7)
	{
	    int index = !bottom ? 4 : 2;
	    int shift = 0;
	    if(wide)
		shift = !bottom ? 2 : -2;
	    savedY = polygon.ypoints[index];
	    polygon.ypoints[index + 1] = polygon.ypoints[index + 2] + shift;
	    polygon.ypoints[index] = polygon.ypoints[index + 2] + shift;
	}
	paintGraphics.drawPolygon(polygon);
	// Both vertices are restored from the single saved y. This relies on the two sharing a y
	// value, as the thumbnail outlines built in drawSelection do.
	if(collapse && polygon.npoints > 7)
	{
	    int index = !bottom ? 4 : 2;
	    polygon.ypoints[index + 1] = savedY;
	    polygon.ypoints[index] = savedY;
	}
	for(int j = 0; j < polygon.npoints; j++)
	{
	    polygon.xpoints[j] -= xOffsetTable[row][j];
	    polygon.ypoints[j] -= yOffsetTable[row][j];
	}
	
	if(polygon.npoints == 9)
	{
	    polygon.xpoints[0]++;
	    polygon.xpoints[7]++;
	}
    }
    
    /**
     * Completes a pass: it adds the remaining hit markers, replays drawings, copies the buffer
     * onto graphics and then draws accents that are not part of the buffer. The order matters
     * because the accents must sit above the copied image.
     */
    public final void paintTree(Graphics graphics)
    {
	if(styleFlags[8])
	    redrawHitItems();
	if(fullRedraw)
	    redrawAll();
	rebuildStyles(interactive);
	if(bufferImage != null)
	    graphics.drawImage(bufferImage, 0, 0, hostPanel);
	// Accents are drawn only when style index 7 is set and an accent colour exists; the arrow head
	// takes precedence over the highlight rectangle.
	if((hasHighlight || hasArrowHead) && accentColor != null && 
			getStyleFlag(7))
	{
	    graphics.setColor(accentColor);
	    if(hasArrowHead)
	    {
		// Stored shapes are in paintGraphics coordinates, so they are shifted by the origin for
		// the target graphics and shifted back because the polygon is kept for later passes.
		arrowPolygon.translate(originX, originY);
		graphics.drawPolygon(arrowPolygon);
		arrowPolygon.translate(-originX, -originY);
	    }
	    else
	    {
		graphics.drawRect(highlightX + originX, highlightY +	originY, highlightWidth, highlightHeight);
	    }
	}
	if(selectedElement == null || hierarchySource == null)
	    return;
	if(!getStyleFlag(7))
	    return;
	Object object = selectedElement.getKey();
	Object other = null;
	// For a key that has several parents, outlines its other occurrences so every place the same
	// item appears is visible.
	if(getStyleFlag(9) && !layoutEngine.isSelected(object))
	{
	    Enumeration enumeration = hierarchySource.getParents(object);
	    while (enumeration.hasMoreElements()) 
	    {
		Object parentKey = enumeration.nextElement();
		TreeNode child = hierarchySource.findOccurrence(object, parentKey);
		if(child.isSameOccurrence(selectedElement))	continue;
		Polygon outline = polygonOf(child);
		if(outline != null)
		{
		    graphics.setColor(Color.black);
		    outline.translate(originX, originY);
		    graphics.drawPolygon(outline);
		    outline.translate(-originX, -originY);
		}
		else
		{
		    // An occurrence that was not recorded this pass is represented by its nearest ancestor
		    // without node state. With no such ancestor, a 6 by 6 square is drawn at the projected
		    // position.
		    TreeNode target = resolveTarget(child);
		    if(target == null)
		    {
			Point position = new Point();
			layoutEngine.projectToScreen(child, position);
			graphics.setColor(Color.black);
			graphics.drawRect(position.x - 3, position.y - 3, 6, 6);
		    }
		    else
		    {
			drawSubtree(target.getKey(), hierarchySource, graphics);
		    }
		}
	    }
	    
	}
    }
    
    /**
     * Outlines the occurrences of object in light grey up to the selected element. The loop stops at
     * the selection, so occurrences after it are not outlined.
     */
    private final void drawSubtree(Object object, HierarchySource source, Graphics graphics)
    {
	for(Enumeration enumeration = source.getParents(object); enumeration.hasMoreElements();)
	{
	    Object parentKey = enumeration.nextElement();
	    TreeNode child = source.findOccurrence(object, parentKey);
	    if(child.isSameOccurrence(selectedElement))
		break;
	    // A recorded occurrence is outlined 2 pixels outside its stored bounds, which restores the
	    // box edge because addElement stores bounds shrunk by 2.
	    Rectangle rectangle = boundsOf(child);
	    graphics.setColor(Color.lightGray);
	    if(rectangle != null)
	    {
		graphics.drawRect(rectangle.x - 2, rectangle.y - 2, rectangle.width + 4, rectangle.height + 4);
		continue;
	    }
	    TreeNode target = resolveTarget(child);
	    if(target == null)
	    {
		Point position = new Point();
		layoutEngine.projectToScreen(child, position);
		graphics.drawRect(position.x - 3, position.y - 3, 6, 6);
	    }
	}
    }
    
    /**
     * True when the node has an entry in the element list, meaning it was recorded as a box during
     * this pass.
     */
    public final boolean isSelectedNode(TreeNode node)
    {
	int idx = indexOfElement(node);
	if(idx != -1)
	    return true;
	return false;
    }
    
    /**
     * Draws a node as a point-sized mark at x,y. Unlike drawSelection it never records an entry,
     * so these nodes cannot be found by pickElementAt.
     */
    public final void layoutNode(int x, int y, TreeNode node, boolean focused)
    {
	// Style index 10 adds a 4 by 4 swatch in the node's border colour, or in fadedColor when none
	// is set.
	if(getStyleFlag(10))
	{
	    Object e = node.getKey();
	    NodeAppearance nodeAppearance = hostPanel.getNodeView(e, paintGraphics);
	    Color color = nodeAppearance.getBorderColor();
	    paintGraphics.setColor(color == null ? getFadedColor() : color);
	    paintGraphics.fillRect(x - 1, y - 1, 4, 4);
	}
	Object obj = node.getKey();
	if (layoutEngine.isSelected(obj)) 
	{
	    paintGraphics.setColor(accentColor);
	    paintGraphics.drawRect(x - 3, y - 3, 7, 7);
	    paintGraphics.drawRect(x - 2, y - 2, 5, 5);
	} 
	else
	{
	    int hit;
	    // When style index 8 is set and the node is a hit, a diamond is drawn. For the selected
	    // element it also stores an arrow head for paintTree to outline.
	    if(styleFlags[8] && (hit = classifyHit(node)) != 0) 
	    {
		paintGraphics.setColor(selectionColor);
		Polygon polygon = new Polygon(markerXs, markerYs, 4);
		polygon.translate(x, y);
		paintGraphics.fillPolygon(polygon);
		paintGraphics.drawLine(x, y + 3, x, y + 3);
		if (node.isSameOccurrence(selectedElement))
		{
		    hasArrowHead = true;
		    arrowPolygon = new Polygon(arrowXs, arrowYs, 4);
		    arrowPolygon.translate(x, y);
		}
		// A replaced hit is made hollow by shrinking the diamond and filling it with the
		// background. For example, the corner at (0,-4) moves to (0,-2) and the corner at (4,0)
		// moves to (2,0).
		if (hit == 2) 
		{
		    polygon.ypoints[0] += 2;
		    polygon.xpoints[1] -= 2;
		    polygon.ypoints[2]--;
		    polygon.xpoints[3] += 2;
		    paintGraphics.setColor(fillColor);
		    paintGraphics.fillPolygon(polygon);
		}
	    } 
	    else if (node.isSameOccurrence(selectedElement)) 
	    {
		hasHighlight = true;
		highlightX = x - 3;
		highlightY = y - 3;
		highlightWidth = 7;
		highlightHeight = 7;
	    }
	}
    }
    
    /**
     * Appends one node to the parallel vectors. polygonCache is padded with null only when it is
     * shorter than drawStates, because drawSelection adds its polygon before calling here.
     */
    public final void addElement(TreeNode node, int[] bounds, Point position, Point center, int rx, int ry, boolean focused)
    {
	elementList.addElement(node);
	boundsCache.addElement(bounds);
	drawStates.addElement(new DragSnapshot(position, center, ry, rx));
	if(drawStates.size() > polygonCache.size())
	    polygonCache.addElement(null);
	// Only the last focused node is remembered; the replays above compare keys against it.
	if(focused)
	    focusObject = node.getKey();
    }
    
    // Draws a node's label box with icon, thumbnail and markers; records its bounds unless redrawing.
    public final void drawSelection(Point position, Point center, int rx, int ry, TreeNode node, boolean focused)
    {
	// Nodes whose cached drawing matches are skipped, except during replays and in interactive
	// mode.
	if(!inRebuild && !interactive && elementCache.isCached(node, position, center, rx, ry))
	    return;
	if(changeListener != null)
	    changeListener.refresh();
	Object obj = node.getKey();
	NodeAppearance appearance = hostPanel.getNodeView(obj, paintGraphics);
	int iconWidth = 0;
	int iconHeight = 0;
	int iconImageWidth = 0;
	int iconImageHeight = 0;
	int thumbX = 0;
	int thumbY = 0;
	int thumbWidth = 0;
	int thumbHeight = 0;
	int barWidth = 0;
	int barHeight = 0;
	int barX = 0;
	int barY = 0;
	int padding = 5;
	int gap = 2;
	Object iconData = null;
	Image image = null;
	int iconGap = 0;
	// The 8-pixel bar only takes vertical space in bar mode 0; bullet mode draws outside the box.
	if(isOverlayEnabled() && barMode == 0)
	    barHeight = 8;
	// Worked sizes: with rx = 40 and lineHeight = 15, availableWidth is 90, boxHeight is 15 + 8 =
	// 23, and boxY is position.y - 11.
	int availableWidth = 2 * (rx + padding);
	int boxHeight = lineHeight + 4 * gap;
	int boxY = position.y - (boxHeight + barHeight) / 2;
	boolean marked = (layoutEngine.isSelected(obj));
	// Icons larger than the box interior (boxHeight - 5, which is 18 in the example) are scaled
	// down to a square of that size. When loading is skipped they are dropped instead, because a
	// scaled copy could not be waited for.
	if(getStyleFlag(1))
	{
	    image = chooseImage(appearance, marked, layoutEngine.hasNodeState(node));
	    if(!skipImageLoading)
		image = loadImage(image, "icon for " + obj.toString());
	    if(image != null)
	    {
		iconWidth = image.getWidth(hostPanel);
		iconHeight = image.getHeight(hostPanel);
		int maxIcon = boxHeight - gap * 2 - 1;
		if(iconHeight > maxIcon || iconWidth > maxIcon)
		{
		    if(!skipImageLoading)
		    {
			iconWidth = iconHeight = maxIcon;
			image = image.getScaledInstance(iconWidth, iconHeight, 2);
			loadImage(image, "resized icon for " + obj.toString());
		    }
		    else
		    {
			image = null;
			iconWidth = iconHeight = 0;
		    }
		}
		if(image != null)
		{
		    iconGap = 2;
		    iconImageWidth = iconWidth;
		    iconImageHeight = iconHeight;
		    // The icon slot is at least boxHeight - gap wide and tall, and the icon is centred in
		    // it later. In the example an icon of 16 pixels gets a 21-pixel slot.
		    iconWidth = Math.max(iconWidth, boxHeight - gap);
		    iconHeight = Math.max(iconHeight, boxHeight - gap);
		}
	    }
	}
	int textStart = position.x - rx - padding + padding + iconWidth + iconGap;
	// Space left for text after both paddings, the icon slot and its gap; in the example with no
	// icon this is 80.
	int textSpace = Math.max(0, availableWidth - padding - iconWidth - iconGap - padding);
	String text = labelMode == 1 ? appearance.getTooltip() : appearance.getLabel();
	if(text == null)
	    text = "";
	int length = text.length();
	int textPixels = 0;
	if(truncateMode != 1)
	    textPixels = fontMetrics.stringWidth(text);
	// Mode 1 cuts the label to truncateLength characters and reserves that many widths of 'N'.
	// Modes 2 and 3 reserve wrapChars widths, for example 13 * 8 = 104. Mode 0 keeps the width
	// derived from the radius.
	switch(truncateMode)
	{
	    case 1:
		text = text.substring(0, Math.min(length, getTruncateLength()));
		length = text.length();
		textPixels = fontMetrics.stringWidth(text);
		textSpace = truncateLength * charWidth;
		break;

	    case 2:
		textSpace = wrapChars * charWidth;
		break;

	    case 3:
		textSpace = wrapChars * charWidth;
		break;
	}
	// Drops trailing characters until the label fits. If even the empty string would overflow, the
	// label becomes empty with width 0, which ends the loop.
	for(; textSpace < textPixels; textPixels = fontMetrics.stringWidth(text))
	    if(--length >= 0)
		text = text.substring(0, length);
	    else
	    {
		text = "";
		textPixels = 0;
	    }
	// Except in mode 2 the space shrinks to the text width plus at most 24 pixels of slack. For
	// example, 80 available and 50 used gives 50 + min(30, 24) = 74, a box width of 84, and text
	// centred 12 pixels into its area.
	if(truncateMode != 2)
	    textSpace = textPixels + Math.min(textSpace - textPixels, 24);
	int boxWidth = textSpace + padding * 2 + iconWidth + iconGap;
	int boxX = position.x - boxWidth / 2;
	int textX = boxX + padding + iconWidth + iconGap + (textSpace - textPixels) / 2;
	Image thumbnail = appearance.getImage();
	boolean showThumbnail = isThumbnailsEnabled() && thumbnail != null;
	if(showThumbnail)
	{
	    if(!skipImageLoading)
		loadImage(thumbnail, "thumbnail for " + obj.toString());
	    if(thumbnail == null)
	    {
		showThumbnail = false;
	    }
	    else
	    {
		thumbWidth = thumbnail.getWidth(hostPanel);
		thumbHeight = thumbnail.getHeight(hostPanel);
		// Thumbnails whose size is not yet known report -1 and are not shown.
		showThumbnail = thumbWidth > 0 && thumbHeight > 0;
	    }
	}
	if(showThumbnail)
	{
	    // Picks the axis that overflows most. For example, rx = 40 with a width of 100 gives
	    // spareWidth = -20; ry = 30 with a height of 40 and boxHeight = 23 gives spareHeight = -3.
	    // The width branch wins and the thumbnail is scaled to 80 pixels wide with its aspect
	    // kept.
	    int spareWidth = rx * 2 - thumbWidth;
	    int spareHeight = ry * 2 - thumbHeight - boxHeight;
	    if(!skipImageLoading)
	    {
		if(spareWidth < 0 && spareWidth < spareHeight)
		{
		    int size = Math.max(rx * 2, 6);
		    int scaledHeight = thumbHeight * size / thumbWidth;
		    thumbnail = thumbnail.getScaledInstance(size, -1, 2);
		    loadImage(thumbnail, "resized thumbnail for " + obj.toString());
		}
		else
		    if(spareHeight < 0)
		{
		    int size = Math.max((ry * 2) - boxHeight, 6);
		    int scaledWidth = thumbWidth * size / thumbHeight;
		    thumbnail = thumbnail.getScaledInstance(-1, size, 2);
		    loadImage(thumbnail, "resized thumbnail for " +
			obj.toString());
		}
	    }
	    else if(spareWidth < (-rx * 2) || spareHeight < (-ry * 2))
	    {
		thumbnail = null;
	    }
	    if(thumbnail != null)
	    {
		thumbWidth = thumbnail.getWidth(hostPanel);
		thumbHeight = thumbnail.getHeight(hostPanel);
		thumbX = position.x - (thumbWidth / 2);
		// In arrow side 0 the box moves up by half the thumbnail and the thumbnail hangs below it;
		// otherwise the box moves down and the thumbnail sits above. The two overlap by gap - 1
		// pixels.
		if(arrowSide == 0)
		{
		    boxY -= thumbHeight / 2;
		    thumbY = boxY + boxHeight - gap + 1;
		}
		else
		{
		    boxY += thumbHeight / 2;
		    thumbY = boxY - thumbHeight + gap - 1;
		}
	    }
	    else
	    {
		showThumbnail = false;
		thumbWidth = thumbHeight = 0;
	    }
	}
	// Mode 3 fits the label to the thumbnail width instead and keeps the box at least 3 pixels
	// wider than the thumbnail.
	if(truncateMode == 3 && showThumbnail)
	{
	    textSpace = Math.max(0, thumbWidth - padding * 2 - iconWidth - iconGap);
	    for(; textSpace < textPixels; textPixels = fontMetrics.stringWidth(text))
	    {
		length--;
		if(length >= 0)
		{
		    text = text.substring(0, length);
		}
		else
		{
		    text = "";
		    textPixels = 0;
		}
	    }

	    boxWidth = Math.max(thumbWidth + 3, textSpace + iconWidth + iconGap);
	}
	if(showThumbnail)
	{
	    // With style index 6 the box is widened to frame the thumbnail, and the text space is
	    // recomputed for the new width.
	    if(getStyleFlag(6) && boxWidth < thumbWidth)
	    {
		boxWidth = thumbWidth + 2;
		textSpace = Math.max(0, boxWidth - padding - iconWidth - iconGap - padding);
	    }
	    
	    boxX = position.x - boxWidth / 2;
	    if(truncateMode == 3 && boxX == thumbX - 1)
		thumbX++;
	    textX = boxX + padding + iconWidth + iconGap + (textSpace - textPixels) / 2;
	}
	int textHeight = lineHeight;
	int baseline = boxY + lineHeight - 1;
	// The bar length scales with the node's scale value. For example, a box 84 wide with scale 0.5
	// gives (84 - 7) * 0.5, which is 38 pixels. On arrow side 1 the bar goes above the text;
	// otherwise the thumbnail is pushed below the bar.
	if(barHeight > 0)
	{
	    barWidth = (int)((boxWidth - padding - 2) * appearance.getScale());
	    barY = boxY + gap + textHeight + gap + 3;
	    barX = (boxX + padding) - 2;
	    boxHeight += barHeight;
	    if(arrowSide == 1)
	    {
		barY = (boxY + gap) + 1;
		baseline += barHeight + 1;
	    }
	    else
	    {
		thumbY += barHeight;
	    }
	}
	Color color = appearance.getBorderColor();
	if(color == null)
	    color = focused ? getHighlightColor() : getFadedColor();
	// A focused node whose radius is under 1 percent of radiusX is drawn as an 8 by 8 square and
	// nothing else. For example, radiusX = 250 with rx = 2 gives 0.008. It still gets hit bounds,
	// and it becomes lastSelected.
	if(focused && radiusX > 0.0D && (((double)rx) / radiusX) < 0.01D) {
	    paintGraphics.setColor(color);
	    paintGraphics.fillRect(position.x - 4, position.y - 4, 8, 8);
	    paintGraphics.setColor(fillColor);
	    paintGraphics.drawRect(position.x - 4, position.y - 4, 8, 8);
	    if(!inUpdate)
	    {
		int bounds[] = {
		    position.x - 4, position.y - 4, position.x + 4, position.y + 4
		};
		// The null polygon is added first so that addElement does not pad polygonCache a second
		// time.
		polygonCache.addElement(null);
		addElement(node, bounds, position, center, rx, ry, focused);
	    }
	    if(node.isSameOccurrence(selectedElement))
	    {
		hasHighlight = true;
		highlightX = position.x - 5;
		highlightY = position.y - 5;
		highlightWidth = 10;
		highlightHeight = 10;
	    }
	    lastSelected = node;
	    return;
	}
	if(isFilled())
	{
	    paintGraphics.setColor(fillColor);
	    paintGraphics.fillOval(center.x - rx, center.y - ry, rx * 2, ry * 2);
	    paintGraphics.setColor(Color.black);
	    paintGraphics.drawOval(center.x - rx, center.y - ry, rx * 2, ry * 2);
	}
	// Bullet mode draws a circle of radius 50 times the scale, so a scale of 0.1 gives 5. It is
	// centred on the box's top edge, or on its bottom edge on arrow side 1.
	if(isOverlayEnabled() && barMode == 1)
	{
	    Color barColor = appearance.getForeground();
	    paintGraphics.setColor(barColor == null ? getSecondaryColor() : barColor);
	    int bulletRadius = (int) (50F * appearance.getScale());
	    int bulletShift = 0;
	    if(arrowSide == 1)
		bulletShift = boxHeight - 2;
	    paintGraphics.fillOval(position.x - bulletRadius, (boxY + 1) - bulletRadius + bulletShift, 2 * bulletRadius + 1, 2 * bulletRadius + 1);
	    paintGraphics.setColor(Color.black);
	    paintGraphics.drawOval(position.x - bulletRadius, (boxY + 1) - bulletRadius + bulletShift, 2 * bulletRadius, 2 * bulletRadius);
	}
	if(isBoxVisible())
	{
	    paintGraphics.setColor(color);
	    paintGraphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
	    // Keys with more than one parent get a double grey inner frame when style index 9 is set.
	    if(hierarchySource != null && getStyleFlag(9) && hierarchySource.getParentCount(obj) > 1)
	    {
		paintGraphics.setColor(Color.gray);
		paintGraphics.drawRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
		paintGraphics.drawRect(boxX + 3, boxY + 3, boxWidth - 6, boxHeight - 6);
	    }
	    paintGraphics.setColor(fillColor);
	    paintGraphics.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
	}
	// The icon is centred in its slot and a divider line is drawn along the slot's right edge.
	if(image != null)
	{
	    int iconX = boxX + gap + (iconWidth - iconImageWidth) / 2;
	    int iconY = boxY + gap + (iconHeight - iconImageHeight) / 2;
	    int lineY = (baseline - lineHeight) + gap;
	    int lineLength = (lineHeight + gap * 3);
	    if(arrowSide == 1)
	    {
		iconY += barHeight;
		lineY--;
	    }
	    paintGraphics.drawImage(image, iconX, iconY, hostPanel);
	    if(marked)
		paintGraphics.setColor(marked ? accentColor : fillColor);
	    paintGraphics.drawLine((boxX + iconWidth) + 1, lineY + 1, (boxX + iconWidth) + 1, lineY + lineLength);
	    paintGraphics.setColor(color);
	}
	if(isOverlayEnabled() && barMode == 0)
	{
	    paintGraphics.setColor(fillColor);
	    paintGraphics.fillRect(barX, barY, boxWidth - padding, barHeight - 1);
	    Color barColor = appearance.getForeground();
	    paintGraphics.setColor(barColor == null ? getSecondaryColor() : barColor);
	    paintGraphics.fillRect(barX + 1, barY + 1, barWidth, barHeight - 3);
	    paintGraphics.setColor(color);
	}
	// The appearance's background colour is used as the text colour, falling back to panelColor.
	// The Color.white constant is switched to black when no box is drawn behind the text.
	if(isTextVisible())
	{
	    Color textPaint = appearance.getBackground();
	    if(textPaint == null)
		textPaint = getPanelColor();
	    if(!isBoxVisible() && textPaint == Color.white)
		textPaint = Color.black;
	    paintGraphics.setColor(textPaint);
	    paintGraphics.drawString(text, textX + 1, baseline + 1);
	}
	// Style index 11 marks keys with more incoming than outgoing links with a 9 by 9 arrow patch
	// in the bottom-right corner; findNodeAt tests the same corner as hits[3]. On arrow side 0 the
	// patch is lifted above the bar.
	if(getStyleFlag(11) && dataSource.getIncoming(obj) > 
	    dataSource.getOutgoing(obj))
	{
	    int barShift = arrowSide == 1 ? 0 : barHeight;
	    paintGraphics.setColor(fillColor);
	    paintGraphics.fillRect(boxX + boxWidth - 11, 	(boxY + boxHeight - barShift) - 11, 9, 9);
	    paintGraphics.setColor(color);
	    paintGraphics.drawLine(boxX + boxWidth - 10, (boxY + boxHeight - barShift) - 7, 	(boxX + boxWidth) - 4, (boxY + boxHeight - barShift) - 7);
	    paintGraphics.drawLine((boxX + boxWidth) - 6, (boxY + boxHeight - barShift) - 10, 	(boxX + boxWidth) - 4, (boxY + boxHeight - barShift) - 8);
	    paintGraphics.drawLine((boxX + boxWidth) - 6, (boxY + boxHeight - barShift) - 4, 	(boxX + boxWidth) - 4, (boxY + boxHeight - barShift) - 6);
	}
	// Style index 2 marks keys with outgoing links with a 7 by 7 minus sign, which gains a
	// vertical stroke into a plus when the layout engine reports no node state. findNodeAt tests
	// this corner as hits[2].
	if(getStyleFlag(2) && dataSource.getOutgoing(obj) > 0)
	{
	    int barShift = arrowSide == 1 ? 0 : barHeight;
	    paintGraphics.setColor(fillColor);
	    paintGraphics.fillRect(boxX + boxWidth - 9, (boxY + boxHeight - barShift) - 9, 7, 7);
	    paintGraphics.setColor(color);
	    paintGraphics.drawLine((boxX + boxWidth) - 8, (boxY + boxHeight - barShift) - 6, 				(boxX + boxWidth) - 4, 
					(boxY + boxHeight - barShift) - 6);
	    if(!layoutEngine.hasNodeState(node))
		paintGraphics.drawLine((boxX + boxWidth) - 6, (boxY + boxHeight - barShift) - 8, 				(boxX + boxWidth) - 6, (boxY + boxHeight - barShift) - 4);
	}
	int markerOffset = 0;
	boolean hasMarker = false;
	int hit;
	// Hit nodes get a triangle pointing left from the box edge; a replaced hit is hollowed by
	// refilling a smaller triangle with the background.
	if(getStyleFlag(8) && (hit = classifyHit(node)) != 0)
	{
	    hasMarker = true;
	    paintGraphics.setColor(getSelectionColor());
	    Polygon marker = new Polygon();
	    int markerX = boxX + 1;
	    int markerY = boxY + 1;
	    marker.addPoint(markerX, markerY);
	    marker.addPoint(markerX - (boxHeight - 2) / 2, markerY + (boxHeight - 2) / 2);
	    marker.addPoint(markerX, markerY + boxHeight - 2);
	    paintGraphics.fillPolygon(marker);
	    if(hit == 2)
	    {
		paintGraphics.setColor(fillColor);
		marker.xpoints[0]--;
		marker.ypoints[0] += 3;
		marker.xpoints[1] += 3;
		marker.xpoints[2]--;
		marker.ypoints[2] -= 3;
		paintGraphics.fillPolygon(marker);
	    }
	    paintGraphics.setColor(marked ? accentColor : fillColor);
	    paintGraphics.drawLine(markerX, markerY, markerX, markerY + boxHeight - 2);
	}
	if(showThumbnail)
	{
	    if(getStyleFlag(6))
	    {
		paintGraphics.setColor(color);
		paintGraphics.fillRect(boxX + 1, thumbY, boxWidth - 2, thumbHeight);
	    }
	    paintGraphics.drawImage(thumbnail, thumbX, thumbY, hostPanel);
	    paintGraphics.setColor(fillColor);
	    if(getStyleFlag(6))
		paintGraphics.drawRect(boxX + 1, thumbY, boxWidth - 2, thumbHeight);
	}
	// Builds the outline used for accents and hit tests: 4 points for a framed thumbnail, 5 for a
	// marker alone, 6 for a marker with a framed thumbnail, and 8 (9 with a marker) for a box with
	// an unframed thumbnail tab. A box with no marker and no thumbnail gets none and falls back to
	// rectangles.
	Polygon outline = null;
	boolean thumbShown = showThumbnail && thumbHeight > 0 && thumbWidth > 0;
	boolean thumbFramed = thumbShown && getStyleFlag(6);
	if(hasMarker == false && thumbFramed)
	{
	    int top = boxY;
	    if(arrowSide != 0)
		top -= thumbHeight;
	    outline = new Polygon();
	    outline.addPoint(boxX, top);
	    outline.addPoint(boxX + boxWidth, top);
	    outline.addPoint(boxX + boxWidth, (top + boxHeight) + thumbHeight);
	    outline.addPoint(boxX, (top + boxHeight) + thumbHeight);		    
	}
	else if(hasMarker && thumbShown == false)
	{
	    outline = new Polygon();
	    outline.addPoint(boxX + 1, boxY);
	    outline.addPoint(boxX + boxWidth, boxY);
	    outline.addPoint(boxX + boxWidth, boxY + boxHeight);
	    outline.addPoint(boxX + 1, boxY + boxHeight);
	    outline.addPoint((boxX + 1) - boxHeight / 2, boxY + boxHeight / 2);
	}
	else if(hasMarker && thumbFramed)
	{
	    outline = new Polygon();
	    if(arrowSide == 0)
	    {
		outline.addPoint(boxX + 1, boxY);
		outline.addPoint(boxX + boxWidth, boxY);
		outline.addPoint(boxX + boxWidth, (boxY + boxHeight) + thumbHeight);
		outline.addPoint(boxX, (boxY + boxHeight) + thumbHeight);
		outline.addPoint(boxX, (boxY + boxHeight) - 1);
	    }
	    else
	    {
		outline.addPoint(boxX, boxY + 1);
		outline.addPoint(boxX, boxY - thumbHeight);
		outline.addPoint(boxX + boxWidth, boxY - thumbHeight);
		outline.addPoint(boxX + boxWidth, boxY + boxHeight);
		outline.addPoint(boxX + 1, boxY + boxHeight);
	    }
	    outline.addPoint((boxX + 1) - boxHeight / 2, boxY + boxHeight / 2);
	}
	else if(thumbShown && thumbFramed == false)
	{
	    outline = new Polygon();
	    int inset = hasMarker ? 1 : 0;
	    int notch = boxWidth < thumbWidth ? 2 : 0;
	    if(arrowSide == 0)
	    {
		outline.addPoint(boxX + inset, boxY);
		outline.addPoint(boxX + boxWidth, boxY);
		outline.addPoint(boxX + boxWidth, (boxY + boxHeight) - notch);
		outline.addPoint(thumbX + thumbWidth + 1, (boxY + boxHeight) - notch);
		outline.addPoint(thumbX + thumbWidth + 1, boxY + boxHeight + thumbHeight);
		outline.addPoint(thumbX - 2, boxY + boxHeight + thumbHeight);
		outline.addPoint(thumbX - 2, (boxY + boxHeight) - notch);
		outline.addPoint(boxX + inset, (boxY + boxHeight) - notch);
	    }
	    else
	    {
		outline.addPoint(boxX + inset, boxY + notch);
		outline.addPoint(thumbX - 2, boxY + notch);
		outline.addPoint(thumbX - 2, boxY - thumbHeight - 1);
		outline.addPoint(thumbX + thumbWidth + 1, boxY - thumbHeight - 1);
		outline.addPoint(thumbX + thumbWidth + 1, boxY + notch);
		outline.addPoint(boxX + boxWidth, boxY + notch);
		outline.addPoint(boxX + boxWidth, boxY + boxHeight);
		outline.addPoint(boxX + inset, boxY + boxHeight);
	    }
	    if(hasMarker)
		outline.addPoint((boxX + 1) - boxHeight / 2, boxY + boxHeight / 2);
	}
	// Marked nodes get a two-pixel accent border: the outline plus its nudged copy. Other nodes
	// get only a background-coloured inner line, with the thumbnail edge collapsed.
	if(marked)
	{
	    paintGraphics.setColor(accentColor);
	    if(outline == null)
	    {
		paintGraphics.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
		paintGraphics.drawRect(boxX, boxY, boxWidth, boxHeight);
	    }
	    else
	    {
		paintGraphics.drawPolygon(outline);
		drawArrowPolygon(outline, arrowSide == 1, false, false);
	    }
	}
	else
	{
	    paintGraphics.setColor(fillColor);
	    if(outline != null)
		drawArrowPolygon(outline, arrowSide == 1, true, thumbWidth > boxWidth);
	}
	// The selected element's shape is kept for paintTree, either as the arrow-head outline or as
	// the highlight rectangle.
	if(node.isSameOccurrence(selectedElement))
	    if(outline != null)
	    {
		arrowPolygon = outline;
		hasArrowHead = true;
	    }
	    else
	    {
		highlightX = boxX;
		highlightY = boxY;
		highlightWidth = boxWidth;
		highlightHeight = boxHeight;
		hasHighlight = true;
	    }
	// Bounds are stored 2 pixels inside the box, and pickElementAt uses them whenever the outline
	// is null.
	if(!inUpdate)
	{
	    int bounds[] = {
		boxX + 2, boxY + 2, (boxX + boxWidth) - 2, (boxY + boxHeight) - 2
	    };
	    if(outline != null)
		polygonCache.addElement(outline);
	    else
		polygonCache.addElement(null);
	    addElement(node, bounds, position, center, rx, ry, focused);
	}
    }
    
    /**
     * Draws one edge as a line in the node shape's colour, or in defaultColor when it has none.
     */
    public final void drawRegion(int x1, int y1, int x2, int y2, TreeNode node)
    {
	Color color = hostPanel.getNodeShape(node, paintGraphics).getColor();
	if(color == null)
	    color = defaultColor;
	paintGraphics.setColor(color);
	paintGraphics.drawLine(x1, y1, x2, y2);
    }
    
    /**
     * Same colour rule as drawRegion, applied to an arc.
     */
    public final void drawLink(int x, int y, int width, int height, int startAngle, int arcAngle, TreeNode node)
    {
	Color color = hostPanel.getNodeShape(node, paintGraphics).getColor();
	if(color == null)
	    color = defaultColor;
	paintGraphics.setColor(color);
	paintGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }
    
    /**
     * The selected element wins if it is under the point. Otherwise entries are scanned from last
     * to first so the node drawn on top is picked. The match is stored in hitIndex for
     * updateElement.
     */
    final TreeNode pickElementAt(Point point)
    {
	if(selectedElement != null)
	{
	    int i = elementList.indexOf(selectedElement);
	    if(i != -1 && containsPoint(point, (int[])boundsCache.elementAt(i), (Polygon)(polygonCache.elementAt(i))))
	    {
		hitIndex = i;
		return selectedElement;
	    }
	}

	for(int j = elementList.size() - 1; j > -1; j--)
	    if(containsPoint(point, (int[])boundsCache.elementAt(j), (Polygon)(polygonCache.elementAt(j))))
	    {
		hitIndex = j;
		return (TreeNode)elementList.elementAt(j);
	    }

	return null;
    }
    
    /**
     * Linear scan by occurrence; returns the first match, or -1.
     */
    private final int indexOfElement(TreeNode node)
    {
	int count = elementList.size();
	for(int i = 0; i < count; i++)
	    if(node.isSameOccurrence((TreeNode)elementList.elementAt(i)))
		return i;

	return -1;
    }
    
    /**
     * Creates the transient caches with room for 1024 entries each; the vectors grow beyond that
     * as needed.
     */
    final void initialize()
    {
	elementCache = new ElementCache(1024);
	elementList = new Vector(1024);
	boundsCache = new Vector(1024);
	polygonCache = new Vector(1024);
	drawStates = new Vector(1024);
	hitIndex = -1;
	imageTracker = new MediaTracker(trackerHost);
    }
    
    public final TreeNode findNodeByPosition(int x, int y)
    {
	hitIndex = -1;
	return pickElementAt(new Point(x, y));
    }
    
    /**
     * Fills hits, which needs at least 4 slots: [0] a node was found, [1] inside its bounds, [2]
     * in the outgoing-marker corner, [3] in the incoming-marker corner. For example, with right =
     * 100 and bottom = 50, hits[2] needs x in 93..98 and y in 43..48.
     */
    public final TreeNode findNodeAt(TreeNode node, int x, int y, boolean hits[])
    {
	TreeNode found = node != null ? node : findNodeByPosition(x, y);
	hits[0] = found != null;
	hits[1] = hits[2] = hits[3] = false;
	if(found == null)
	    return null;
	Object obj = found.getKey();
	// Small focused squares have no corner markers, so only hits[0] is reported for them.
	if(lastSelected != null && found.isSameOccurrence(lastSelected))
	    return found;
	int barOffset = 0;
	// The corners are lifted by the 8-pixel bar when the bar sits below the text, matching the
	// drawing offsets.
	if(isOverlayEnabled() && barMode == 0 && arrowSide == 0)
	    barOffset = 8;
	boolean fewerIncoming = dataSource.getIncoming(obj) <= dataSource.getOutgoing(obj);
	Rectangle rectangle = boundsOf(found);
	int right = rectangle.x + rectangle.width;
	int bottom = (rectangle.y + rectangle.height) - barOffset;
	hits[1] = rectangle.contains(x, y);
	hits[2] = fewerIncoming && getStyleFlag(2) && x > right - 8 &&		x < right - 1 && y > bottom - 8 && y < bottom - 1;
	hits[3] = !fewerIncoming && getStyleFlag(11) && x > right - 10 &&   x < right - 1 && y > bottom - 10 && y < bottom - 1;
	return found;
    }
    
    /**
     * Returns a new Rectangle built from the stored {x1, y1, x2, y2}, or null when the node was
     * not recorded.
     */
    public final Rectangle boundsOf(TreeNode node)
    {
	int i = indexOfElement(node);
	if(i == -1)
	    return null;
	Rectangle rectangle = new Rectangle();
	int bounds[] = (int[]) boundsCache.elementAt(i);
	rectangle.x = bounds[0];
	rectangle.y = bounds[1];
	rectangle.width = bounds[2] - bounds[0];
	rectangle.height = bounds[3] - bounds[1];
	return rectangle;
    }
    

    /**
     * Returns the cached outline itself, not a copy. Without one, it builds a rectangle grown 2
     * pixels back to the box edge.
     */
    final Polygon polygonOf(TreeNode node)
    {
	int i = indexOfElement(node);
	if(i == -1)
	    return null;
	Polygon polygon = (Polygon)polygonCache.elementAt(i);
	if(polygon == null)
	{
	    int bounds[] = (int[]) boundsCache.elementAt(i);
	    polygon = new Polygon();
	    polygon.addPoint(bounds[0] - 2, bounds[1] - 2);
	    polygon.addPoint(bounds[2] + 2, bounds[1] - 2);
	    polygon.addPoint(bounds[2] + 2, bounds[3] + 2);
	    polygon.addPoint(bounds[0] - 2, bounds[3] + 2);
	}
	return polygon;
    }
    
    /**
     * Climbs past ancestors that have node state and returns the first one without it, or null at
     * the root.
     */
    private final TreeNode resolveTarget(TreeNode node)
    {
	if(node == null)
	    return null;
	TreeNode parent = node.getParent();
	if(parent == null)
	    return null;
	if(layoutEngine.hasNodeState(parent))
	    return resolveTarget(parent);
	else
	    return parent;
    }
    
    /**
     * Maps active keys to tree nodes, either directly or as every occurrence under each parent.
     * Each node is then replaced by its visible ancestor, and the slot is nulled when that
     * ancestor is already listed, so each visible node gets at most one marker.
     */
    private final void rebuildDerived()
    {
	if(derivedElements == null)
	    derivedElements = new Vector();
	derivedElements.removeAllElements();
	if(hierarchySource == null)
	{
	    for(Enumeration enumeration = activeObjects.elements(); enumeration.hasMoreElements();)
	    {
		Object object = enumeration.nextElement();
		TreeNode node = dataSource.getNode(object);
		if(node != null)
		    derivedElements.addElement(node);
	    }

	}
	else
	{
	    Enumeration objects = activeObjects.elements();
	    do
	    {
		if(!objects.hasMoreElements())
		    break;
		Object object = objects.nextElement();
		Enumeration parents = hierarchySource.getParents(object);
		do
		{
		    if(!parents.hasMoreElements())
			break;
		    Object parentKey = parents.nextElement();
		    TreeNode occurrence = hierarchySource.findOccurrence(object, parentKey);
		    if(occurrence != null)
			derivedElements.addElement(occurrence);
		} while(true);
	    } while(true);
	}
	replacedFlags = new boolean[derivedElements.size()];
	hitFlags = new boolean[replacedFlags.length];
	int count = derivedElements.size();
	for(int i = 0; i < count; i++)
	{
	    TreeNode node = (TreeNode)derivedElements.elementAt(i);
	    TreeNode resolved = layoutEngine.findVisibleParent(node, node);
	    if(node.isSameOccurrence(resolved))
		continue;
	    if(!derivedElements.contains(resolved))
	    {
		derivedElements.setElementAt(resolved, i);
		replacedFlags[i] = true;
	    }
	    else
	    {
		derivedElements.setElementAt(null, i);
	    }
	}

    }
    
    /**
     * Blocks until the image finishes loading, polling every 25 milliseconds. An interruption is
     * printed and the wait continues. Any final status other than MediaTracker.COMPLETE (8)
     * returns null.
     */
    private final Image loadImage(Image image, String s)
    {
	if(image == null)
	    return null;
	int waited = 0;
	synchronized (imageTracker)
	{
	    imageTracker.addImage(image, 0);
	    while (!imageTracker.checkID(0))
	    {
		try
		{
		    imageTracker.waitForID(0, 25L);
		    waited += 25;
		}
		catch(InterruptedException e)
		{
		    System.out.println("INTERRUPTED while loading Image");
		}
	    }
	    int status = imageTracker.statusID(0, false);
	    imageTracker.removeImage(image, 0);
	    if(status != 8)
		return null;
	}
	return image;
    }
    
    /**
     * Priority order: the default icon when the node has node state, then the hover icon when
     * marked, then the selected icon.
     */
    private final Image chooseImage(NodeAppearance appearance, boolean marked, boolean hidden)
    {
	Image image;
	if(hidden && (image = appearance.getIconDefault()) != null)
	    return image;
	if(marked && (image = appearance.getIconHover()) != null)
	    return image;
	if((image = appearance.getIconSelected()) != null)
	    return image;
	else
	    return null;
    }
    
    /**
     * Null keys are ignored. The first addition copies the active set, so additions extend it
     * until commitPending swaps it in.
     */
    public final synchronized void addObject(Object obj)
    {
	if(obj == null)
	    return;
	ensurePending();
	pendingObjects.addElement(obj);
	pendingRefresh = true;
	return;
    }
    
    /**
     * Without pending changes only the hit flags are cleared for the new pass; otherwise the
     * pending set becomes active and the derived nodes are rebuilt.
     */
    private final synchronized void commitPending()
    {
	if(!pendingRefresh)
	{
	    if(activeObjects == null)
		return;
	    int count = derivedElements.size();
	    for(int i = 0; i < count; i++)
		hitFlags[i] = false;

	    return;
	}
	activeObjects = pendingObjects;
	pendingObjects = null;
	pendingRefresh = false;
	rebuildDerived();
    }
    
    private final void ensurePending()
    {
	if(pendingObjects == null)
	    if(activeObjects != null)
		pendingObjects = (Vector)activeObjects.clone();
	    else
		pendingObjects = new Vector();
    }

    /**
     * Starts an empty pending set, so the next commit replaces the active keys with only those
     * added afterwards.
     */
    public final synchronized void beginUpdate()
    {
	if(pendingObjects == null)
	    pendingObjects = new Vector();
	else
	    pendingObjects.removeAllElements();
	pendingRefresh = true;
    }
    
    /**
     * Rebinds to the layout engine's current data and commits at once. A new data model also
     * clears the element cache and starts an empty key set, and needsRebuild makes the next
     * updateNode clear its caches.
     */
    public final void reset()
    {
	DataModel currentData = null;
	if(layoutEngine != null)
	    currentData = layoutEngine.getTreeData();
	if(currentData != dataSource)
	{
	    elementCache.clear();
	    beginUpdate();
	}
	dataSource = currentData;
	if(dataSource instanceof HierarchySource)
	    hierarchySource = (HierarchySource)layoutEngine.getTreeData();
	needsRebuild = true;
	ensurePending();
	pendingRefresh = true;
	commitPending();
	return;
    }
    
    /**
     * Stores the node's recorded geometry into elementCache for replay, or null points when it was
     * not drawn, which rebuildStyles skips. Returns true in every case.
     */
    public final boolean selectNode(TreeNode node)
    {
	int i = indexOfElement(node);
	if(i != -1)
	{
	    DragSnapshot state = (DragSnapshot)drawStates.elementAt(i);
	    elementCache.store(node, state.startPoint, state.endPoint, state.height, state.width, node.getKey().equals(focusObject));
	} else
	{
	    elementCache.store(node, null, null, 0, 0, false);
	}
	return true;
    }
    
    public final boolean containsObject(Object obj)
    {
	return elementCache.containsObject(obj);
    }

    /**
     * Restores every setting to its default, applies the full style mask, and then creates the
     * caches that the drawing methods need before the host panel is attached.
     */
    public GraphCanvas(TreeRenderer panel)
    {
	fadedColor = Color.gray;
	defaultColor = Color.black;
	selectionColor = Color.red;
	panelColor = Color.white;
	highlightColor = Color.red;
	accentColor = Color.red;
	secondaryColor = Color.gray;
	arrowSide = 0;
	horizontalLayout = verticalLayout = false;
	boxVisible = true;
	label = null;
	textColor = Color.black;
	barMode = 1;
	skipImageLoading = false;
	layoutMode = 2;
	truncateLength = 30;
	wrapChars = 13;
	truncateMode = 0;
	labelMode = 0;
	filled = false;
	hostPanel = null;
	interactive = false;
	fullRedraw = false;
	radiusY = radiusX = 25D;
	extraHeight = originY = originX = extraWidth = 0;
	layoutEngine = null;
	hierarchySource = null;
	dataSource = null;
	hasArrowHead = hasHighlight = false;
	arrowPolygon = null;
	inUpdate = inRebuild = false;
	fontMetrics = null;
	paintGraphics = bufferGraphics = null;
	bufferImage = backgroundImage = null;
	selectedElement = null;
	pendingRefresh = needsRebuild = false;
	lastSelected = null;
	changeListener = null;
	styleFlags = new boolean[12];
	setStyleFlags(styleFullMask);
	initialize ();
	hostPanel = panel;
    }
    
};
