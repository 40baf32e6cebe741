/*
 * Draws a hyperbolic tree through a HyperTree and turns mouse input into hover focus, selection,
 * expansion, view dragging and radius changes. The constructor uses the given tree or builds one
 * with initTree, then initLayout sizes the panel from the tree's view and starts a LayoutThread
 * that recenters the tree after a delay. addNotify creates the off-screen image once the component
 * is displayable, and loads the data set on first display. mousePressed sets per-gesture flags
 * that mouseDragged and mouseReleased read, so they rely on press, drag, release order. Both
 * update and paint go through render, which rebuilds the buffer on resize and asks the tree to
 * paint.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The <B>HyperTreePanel</B> displays a HyperTree, handles mouse navigation,
 * selection and radius adjustment, and reports status messages to its
 * property change listeners.
 *
 * @see HyperTree
 */
public class HyperTreePanel extends Panel
  implements Serializable, MouseMotionListener, MouseListener, TreeRenderer,
             ViewListener {
  /**
   * Compared with the time of the next press: a gap shorter than the layout delay makes that press
   * a double press.
   */
  private transient long lastClickTime = System.currentTimeMillis();
  private transient boolean radiusDragged, nodeDragged;
  /**
   * 1 for a single press and 2 for a double press; mouseReleased only toggles, selects or
   * recenters when it is 1.
   */
  private transient int pressMode = 0;
  /**
   * True while an Alt press adjusts the radius; render then draws the center cross and the radius
   * circle.
   */
  private transient boolean radiusMode = false;
  /**
   * Set when the press was a popup trigger, a selection, or a refused radius press, so that
   * mouseDragged and mouseReleased ignore the rest of that gesture.
   */
  private transient boolean pressedPopup;
  private transient boolean popupShown = false;
  private transient int radius;
  private transient Image offImage;
  private transient Graphics offGraphics;
  /**
   * Whole panel size including the origin and extra margins; computeBounds overwrites both values
   * during construction.
   */
  private transient int viewWidth, viewHeight = 50;
  private transient HyperTree tree;
  /**
   * Drawing area inside the panel; mouse coordinates are shifted by its x and y before they reach
   * the tree.
   */
  private transient Rectangle viewBounds = null;
  private transient int lastX, lastY;
  /**
   * While dirty is true the tree gets a full repaint; paintTree receives its negation as the flag
   * that allows partial painting.
   */
  private transient boolean hoverValid, dirty = true, ignoreDrag;
  private transient TreeNode hoverNode;
  private transient TreeNode selectedNode;
  private transient boolean popupPending;
  private transient PropertyChangeSupport changeSupport;
  private transient LayoutThread layoutThread = null;
  /**
   * Indexed by the MouseEvent button constants, which run from 1 to 3, so four slots let BUTTON3
   * fit.
   */
  private transient boolean[] buttonStates;
  /**
   * Set after a selection change; it only reaches paintTree when the view is not already dirty,
   * and render clears it after every paint.
   */
  private transient boolean redrawPending = false;
  private transient boolean fontChanged = false;
  private transient boolean resizeNeeded = false;
  /**
   * shrinking and expanding record whether the press fell inside or outside the circle; while one
   * of them is set, drags shift the radius by the change in distance instead of snapping the
   * radius to the cursor.
   */
  private transient boolean shrinking;
  private transient boolean expanding;
  private transient double dragScale;
  /**
   * Cursor distance from the view center at the press; afterwards it holds each accepted
   * stabilized distance.
   */
  private transient int distance;
  private transient int targetRadius;

  /** Save the current layout, the scale and the layout mode */
  private final void writeObject(ObjectOutputStream os) throws IOException {
    // Copying the view into the non-transient layout field lets defaultWriteObject store it. The
    // stretch and layout style follow, in the order readObject reads them back.
    TreeView view = tree.getView();
    if (view instanceof GraphCanvas)
      layout = (GraphCanvas)view;
    os.defaultWriteObject();
    os.writeDouble(tree.getStretch());
    os.writeInt(tree.getLayoutStyle());
  }

  private final void updateViewRect(GraphCanvas layout) {
    viewBounds.x = layout.getOriginX();
    viewBounds.y = layout.getOriginY();
    // For example, viewWidth 400, origin 10 and extra width 20 give a drawing width of 370.
    viewBounds.width = viewWidth - viewBounds.x - layout.getExtraWidth();
    viewBounds.height = viewHeight - viewBounds.y - layout.getExtraHeight();
  }

  /* Repaint without clearing the background first */
  public void update(Graphics g) {
    // Each call advances a pending animation by one step. repaint is requested again while steps
    // remain, and dirty is cleared only once the animation has finished.
    boolean stale = tree.hasPending();
    if (stale)
      tree.stepAnimation();
    // Drags also count as modified, so paintTree is told the picture changed even when no
    // animation is running.
    boolean modified = tree.hasPending() || radiusDragged || nodeDragged;
    dirty = stale || dirty || modified;
    render(g, modified);
    if (tree.hasPending())
      this.repaint();
    else
      dirty = false;
  }

  /** Terminate the update thread */
  public final void stopLayout() {
    // A null field means no thread is running, which lets startLayout create a fresh one later.
    if (layoutThread == null)
      return;
    layoutThread.stopThread();
    layoutThread = null;
  }

  public final void startLayout() {
    if (layoutThread != null)
      return;
    // A new thread is created each time because a stopped thread's run loop has already exited.
    layoutThread = new LayoutThread(tree, this);
    layoutThread.setPriority(Thread.MAX_PRIORITY);
    layoutThread.start();
  }

  /** Select which mouse button mode is used for selection */
  public final void setButtonMode(int mode) {
    // Mode 0 selects on Shift+press and navigates on a plain press; mode 1 selects on a plain
    // press and navigates on Shift+press.
    this.buttonMode = mode;
  }

  /** Change the status message and notify property listeners */
  public final void setMessage(String s) {
    // The event fires before the field changes, so listeners receive the previous message as the
    // old value.
    changeSupport.firePropertyChange("message", this.message, s);
    this.message = s;
  }

  /** Change the font used to draw the tree */
  public final void setFont(Font f) {
    // Only a real change sets fontChanged, which makes render reapply the font to the buffer and
    // redraw the image.
    if (!f.equals(this.font)) {
      this.font = f;
      fontChanged = true;
    }
  }

  public final synchronized void setEnabled(boolean enabled) {
    // When enabled is false the mouse handlers return at once; loadDataset clears it while a data
    // set is loading.
    this.enabled = enabled;
  }

  /** Specify the number of milliseconds to wait before snaplock */
  public final void setDelay(int i) {
    // The thread uses this value both as its sleep time and as the cutoff for its wait loop.
    layoutThread.setDelay(i);
  }

  /** Create a panel for the given tree, or for a new one if it is null */
  public HyperTreePanel(final HyperTree t) {
    tree = t;
    font = new Font("Helvetica", Font.PLAIN, 12);
    // initTree must run before initLayout, because computeBounds reads the tree's view.
    if (t == null)
      initTree();
    setBackground(Color.white);
    initLayout();
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public HyperTreePanel() {
    this(null);
  }

  /** Resize the component */
  public final void setBounds(int x, int y, int w, int h) {
    // Each side is clamped to at least 25 pixels; for example, setBounds(0,0,10,300) gives 25x300.
    // resizeNeeded forces render to rebuild the buffer even when getSize already matches.
    w = Math.max(25, w);
    h = Math.max(25, h);
    super.setBounds(x, y, w, h);
    resizeNeeded = true;
    viewWidth = w;
    viewHeight = h;
  }

  /** Notify the drawing thread that the screen must be redrawn */
  public final void requestRedraw() {
    dirty = true;
    repaint();
  }

  /** Draw the tree and, in radius mode, the radius indicator */
  private final void render(Graphics g, boolean modified) {
    TreeView view = tree.getView();
    GraphCanvas layout = (view instanceof GraphCanvas)
      ? (GraphCanvas)view : null;
    int newViewWidth = getSize().width,
        newViewHeight = getSize().height;
    // On a size change or a flagged resize, the buffer is reallocated at the new size, the font is
    // reapplied, the tree and view get the drawing-area size, and dirty forces a full paint.
    if ((newViewWidth != viewWidth) || (newViewHeight != viewHeight) ||
        resizeNeeded) {
      resizeNeeded = false;
      viewWidth = newViewWidth;
      viewHeight = newViewHeight;
      if (layout != null)
        updateViewRect(layout);
      this.offImage = createImage(viewWidth, viewHeight);
      offGraphics = offImage.getGraphics();
      offGraphics.setFont(font);
      tree.resize(viewBounds.width, viewBounds.height);
      view.setWidth(viewBounds.width);
      view.setHeight(viewBounds.height);
      view.drawImage(offImage, offGraphics, tree);
      dirty = true;
    }
    if (fontChanged) {
      offGraphics.setFont(font);
      view.drawImage(offImage, offGraphics, tree);
      fontChanged = false;
    }
    // The arguments are: whether content changed, whether a partial repaint is allowed, and
    // whether a selection-only redraw is pending.
    tree.paintTree(g, modified, !dirty, (redrawPending && !dirty));
    redrawPending = false;
    if (radiusMode) {
      g.setColor(lineColor);
      // Draws a 10x10 cross at the view center. The circle margins then center the circle: with a
      // width of 400 and a radius of 150, the margin is 50.
      g.drawLine(viewBounds.x+viewBounds.width/2+5,
                 viewBounds.y+viewBounds.height/2+5,
                 viewBounds.x+viewBounds.width/2-5,
                 viewBounds.y+viewBounds.height/2-5);
      g.drawLine(viewBounds.x+viewBounds.width/2+5,
                 viewBounds.y+viewBounds.height/2-5,
                 viewBounds.x+viewBounds.width/2-5,
                 viewBounds.y+viewBounds.height/2+5);
      int margin = (viewBounds.width-radius*2)/2,
          marginV = (viewBounds.height-radius*2)/2;
      g.drawOval(viewBounds.x+margin, viewBounds.y+marginV,
                 radius*2, radius*2);
    }
  }

  /** Normal Java component repaint method */
  public void paint(Graphics g) {
    // Unlike update, paint neither steps the animation nor clears dirty.
    render(g, false);
  }

  /* Respond to mouse releases (introspect event state, open popups, etc.) */
  public void mouseReleased(MouseEvent mouseevent) {
    int xPos = mouseevent.getX(),
        yPos = mouseevent.getY();
    if (!enabled)
      return;
    // A popup opens on a release trigger or on one recorded at the press. In selectMode it needs a
    // focused node, and it returns either way, so a popup gesture never recenters.
    if ((mouseevent.isPopupTrigger() || popupPending) && popupMenu != null) {
      if (!selectMode || (selectMode && tree.getFocusNode() != null)) {
        selectedNode = tree.getFocusNode();
        popupMenu.show(this, xPos, yPos);
        popupShown = true;
      }
      return;
    }
    if (ignoreDrag || pressedPopup)
      return;
    // A finished drag or radius adjustment clears its flags and forces a full redraw. A double
    // press also stops here without recentering.
    if (nodeDragged || radiusMode || pressMode != 1) {
      if (nodeDragged || radiusMode) {
        radiusMode = radiusDragged  = nodeDragged = false;
        requestRedraw();
      }
      return;
    }
    /* Toggle expansion of the node under the cursor */
    if (buttonStates[MouseEvent.BUTTON2]) {
      toggleNode();
      return;
    }
    /* Propagate selection of the node under the cursor */
    if (buttonStates[MouseEvent.BUTTON3]) {
      // The middle button toggles expansion above; the right button passes the hovered node's key
      // to the view listener.
      tree.viewListener.onNodeSelected(hoverNode.getKey());
      return;
    }
    /* Ask the layout thread to recenter on the click point once the
     * snaplock delay has passed */
    if (!noDrag)
      layoutThread.requestLayout(xPos, yPos, tree.getFocusNode());
  }

  /* Respond to initial mouse presses */
  public void mousePressed(MouseEvent mouseevent) {
    int xPos = mouseevent.getX(),
        yPos = mouseevent.getY();
    if (!enabled)
      return;
    requestFocus();
    lastX = xPos;
    lastY = yPos;
    // Drag flags are reset for each gesture; after a popup closes, the hover node is refreshed at
    // the press position before it is used.
    nodeDragged = radiusDragged = ignoreDrag = false;
    if (popupShown) {
      popupShown = false;
      mouseMoved(mouseevent);
    }
    // Shift means selecting and Alt means suspendLayout (radius adjustment).
    boolean selecting =
      ((mouseevent.getModifiers() & InputEvent.SHIFT_MASK) != 0),
            suspendLayout =
      ((mouseevent.getModifiers() & InputEvent.ALT_MASK) != 0);
    /* Detect double clicks by timing, or by interrupting a pending layout */
    if (noDrag || (buttonMode == 0 && selecting) ||
        (buttonMode == 1 && !selecting)) {
      // Where presses select, or dragging is off, double presses are detected by timing. For
      // example, with a 200 ms delay, presses at 1000 and 1150 are 150 ms apart, which gives
      // pressMode 2.
      long currentTime = mouseevent.getWhen();
      pressMode = ((currentTime-lastClickTime) < getLayoutDelay()) ? 2 : 1;
      lastClickTime = currentTime;
    } else {
      // Otherwise, a press that arrives while a recenter request is unfinished counts as a double
      // press and cancels that request.
      pressMode = layoutThread.isSettled() ? 1 : 2;
      if (layoutThread.isSettled()) {
        if (pressMode == 2)
          return;
      } else
        layoutThread.markSettled();
    }
    pressedPopup = popupPending = mouseevent.isPopupTrigger();
    if (mouseevent.isPopupTrigger())
      return;
    /* Select the node under the cursor, adjust the radius or handle a
     * double click */
    if ((buttonMode == 0 && selecting) || (buttonMode == 1 && !selecting &&
                                           !suspendLayout)) {
      // Setting pressedPopup makes the drag and release handlers skip this selection gesture.
      pressedPopup = true;
      handleSelection(mouseevent, xPos, yPos);
    } else if (suspendLayout) {
      // With radius adjustment disabled, the Alt press is swallowed in the same way.
      if (!radiusEnabled) {
        pressedPopup = true;
        return;
      }
      radiusMode = true;
      // The target radius comes from the current stretch. For example, a 400x300 view gives minDim
      // 150; if scaleToRadius returned 0.6, targetRadius would be 90, and a press 50 pixels from
      // the center would start shrinking.
      int minDim = Math.min(viewBounds.width, viewBounds.height)/2,
          deltaX = viewBounds.x+viewBounds.width/2-xPos,
          deltaY = viewBounds.y+viewBounds.height/2-yPos;
      dragScale = tree.getStretch();
      targetRadius = (int)(minDim*HyperbolicMath.scaleToRadius(sensitivity, dragScale));
      distance = (int)Math.sqrt(deltaX*deltaX + deltaY*deltaY);
      radius = targetRadius;
      shrinking = (distance < targetRadius);
      expanding = (distance > targetRadius);
      repaint();
    } else if (pressMode != 1 && pressMode == 2) {
      TreeNode selectedNode = tree.getFocusNode();
      if (selectedNode != null)
        tree.viewListener.onNodeChanged(selectedNode);
    }
  }

  /* Respond to mouse movements (visual cursor attachment) */
  public void mouseMoved(MouseEvent mouseevent) {
    int xPos = mouseevent.getX(),
        yPos = mouseevent.getY();
    if (!enabled)
      return;
    // The first lookup works in view coordinates. If it finds nothing, the nodeAtScreen result is
    // accepted only when it is not the view's selected node and its projection lies strictly
    // within 4 pixels on each axis, which is a 7x7 pixel box.
    TreeNode overNode = tree.findNodeAt(null,
                                      xPos - viewBounds.x,
                                      yPos - viewBounds.y,
                                      buttonStates);
    boolean isValidNode;
    if (overNode == null) {
      overNode = tree.nodeAtScreen(xPos - viewBounds.x,
                                  yPos - viewBounds.y);
      if (isValidNode = tree.getView().isSelectedNode(overNode))
        overNode = null;
      else {
        Point nodePos = new Point();
        tree.projectToScreen(overNode, nodePos);
        nodePos.x += viewBounds.x;
        nodePos.y += viewBounds.y;
        if (!((xPos > nodePos.x-4) && (xPos < nodePos.x+4) &&
              (yPos > nodePos.y-4) && (yPos < nodePos.y+4)))
          overNode = null;
      }
    } else
      isValidNode = true;
    // Focus and the status message change only when the hovered node changes. Leaving all nodes
    // sends an empty message, and nodes the listener cannot select send their tooltip, or their
    // label when useAltLabels is set. Selectable nodes send no message at all.
    if (overNode != hoverNode) {
      hoverNode = overNode;
      tree.setFocusNode(overNode);
      String newMessage = null;
      if (hoverNode == null)
        newMessage = "";
      else if (!tree.viewListener.canSelect(hoverNode)) {
        newMessage = (!useAltLabels) 
                   ? tree.getTreeData().getAppearance(hoverNode).getTooltip()
                   : tree.getTreeData().getAppearance(hoverNode).getLabel();
        if (newMessage == null)
          newMessage = "";
      }
      if (newMessage != null)
        tree.viewListener.showMessage(newMessage);
      this.repaint();
    }
    hoverValid = isValidNode;
  }

  /** Respond to the mouse leaving the component */
  public void mouseExited(MouseEvent mouseevent) {
    // Only the tree focus is cleared here; hoverNode keeps its value.
    tree.setFocusNode(null);
    repaint();
  }

  /** Respond to the mouse entering the component */
  public void mouseEntered(MouseEvent mouseevent) {
  }

  /**
   * The same factor is passed to scaleToRadius on press and to radiusToScale during drags.
   */
  private static final double sensitivity = HyperbolicMath.factor(0.12d, 0.12d);

  /** Respond to any drags of interest (mouse move while in mouse pressed) */
  public void mouseDragged(MouseEvent mouseevent) {
    int xPos = mouseevent.getX(),
        yPos = mouseevent.getY();
    if (pressedPopup || !enabled)
      return;
    // The movement threshold is Manhattan distance. For example, moving from (100,100) to
    // (103,101) sums to 4 and is ignored, while (103,102) sums to 5 and drags. lastX changes only
    // on accepted drags, so small moves add up.
    if (Math.abs(xPos - lastX) + Math.abs(yPos - lastY) > 4) {
      /* Cancel any pending layout */
      if (!layoutThread.isSettled())
        layoutThread.markSettled();
      if (!radiusMode) {
        nodeDragged = true;
        if (lastX == xPos && lastY == yPos)
          return;
        // Both points are given in view coordinates; storing the current point makes the next drag
        // measure from here.
        tree.dragView(lastX - viewBounds.x, lastY - viewBounds.y,
                      xPos - viewBounds.x, yPos - viewBounds.y);
        dirty = true;
        repaint();
        lastX = xPos;
        lastY = yPos;
      } else if (radiusMode) {
        radiusDragged = true;
        // Each delta is clamped to at least 1, so a cursor exactly on the center still yields a
        // nonzero distance.
        double maxRadius = Math.min(viewBounds.width, viewBounds.height)/2;
        double deltaX = Math.abs(xPos - viewBounds.x - viewBounds.width/2),
               deltaY = Math.abs(yPos - viewBounds.y - viewBounds.height/2);
        deltaX = Math.max(1, deltaX);
        deltaY = Math.max(1, deltaY);
        int newDistance = (int)Math.sqrt(deltaX * deltaX + deltaY*deltaY),
            newRadius = radius;
        double theScale, stabilized;
        // The distance is capped at 96 percent of maxRadius; with maxRadius 150 the cap is 144.
        stabilized = Math.min((int)(maxRadius*0.96), newDistance);
        // Crossing the circle ends shrink or expand mode, after which the radius follows the
        // cursor directly. While still shrinking, with radius 90 and distance 50, a drag to 40
        // gives a radius of 80.
        if (expanding && (stabilized <= newRadius))
          expanding = false;
        else if (shrinking && (stabilized >= newRadius))
          shrinking = false;
        if ((shrinking && stabilized < distance) ||
            (expanding && stabilized > distance))
          newRadius += stabilized-distance;
        else if (!shrinking && !expanding)
          newRadius = (int)stabilized;
        // The new stretch is applied only inside the minScale to maxScale range. Otherwise radius
        // and distance stay unchanged, so the circle stops at the limit.
        theScale = HyperbolicMath.radiusToScale(sensitivity, newRadius/maxRadius);
        if (theScale <= maxScale && theScale >= minScale) {
          distance = (int)stabilized;
          radius = newRadius;
          tree.setStretch(theScale);
        }
        dirty = true;
        repaint();
        lastX = xPos;
        lastY = yPos;
      }
    }
  }


  /** Need to provide for MouseListener compatability */
  public final void mouseClicked(MouseEvent mouseevent) { }

  /** Receive messages from the tree and display them */
  public final void showMessage(String s) {
    // Messages from the tree become "message" property change events.
    setMessage(s);
  }

  /** Receive selection events (ignored here) */
  public final void onNodeSelected(Object User) {
  }

  private final void loadDataset() {
    // Mouse handling is off while the data loads. Load failures are reported through the view
    // listener, and data is installed only when the load returns a result. The panel is re-enabled
    // and fully redrawn in both cases; MalformedURLException is caught ahead of its superclass
    // IOException.
    setEnabled(false);
    tree.getTreeData();
    URL url;
    DataModel data = null;
    try {
      url = new URL(dataUrl);
      tree.viewListener.showMessage("Loading tree data set...");
      data = loader.load(url, null);
    } catch (MalformedURLException me) {
      tree.viewListener.showMessage(me + ": " + dataUrl);
    } catch (IOException ioe) {
      tree.viewListener.showMessage(dataUrl+
                                    ": problem reading dataset file.  "+ioe);
    }
    if (data != null) {
      tree.viewListener.showMessage("Installing tree data set...");
      tree.setData(data);
    } else {
      tree.viewListener.showMessage("Could not start the Hyperbolic Tree.");
    }
    setEnabled(true);
    this.requestRedraw();
  }
 
  public final synchronized boolean isEnabled() {
    return enabled;
  }

  /** This is called from the constructor and serialization code */
  private final void initTree() {
    // Builds a new model and GraphCanvas, storing the canvas in layout. A TreeException is
    // rethrown as an Error, so callers need not declare it.
    TreeModel model = new TreeModel();
    layout = new GraphCanvas(this);
    try {
      tree = new HyperTree(this, model, layout, null, null);
    } catch (TreeException te) {
      throw new Error(te.toString());
    }
  }

  /** Start the layout thread and set up property change support */
  private final void initLayout() {
    // buttonStates and the bounds are set up before the thread starts. The thread does no layout
    // until requestLayout is called.
    lastClickTime = System.currentTimeMillis();
    buttonStates = new boolean[4];
    dirty = true;
    computeBounds();      // sets viewWidth, viewHeight
    layoutThread = new LayoutThread(tree, this);
    layoutThread.setPriority(Thread.MAX_PRIORITY);
    layoutThread.start();
    changeSupport = new PropertyChangeSupport(this);
  }

  /** Compute the preferred size and the drawing area from the view */
  private final void computeBounds() {
    // For example, a 300x200 view with origin (10,5) and extra margins (20,15) gives a 330x220
    // panel and viewBounds (10,5,300,200).
    TreeView view = tree.getView();
    GraphCanvas layout = (view instanceof GraphCanvas)
      ? (GraphCanvas)view : null;
    int originX = 0, originY = 0;
    // Base size comes from the view's getWidth and getHeight; the preferred size adds the origin
    // and extra margins.
    int baseWidth = viewWidth = (int)view.getWidth();
    int baseHeight = viewHeight = (int)view.getHeight();
    if (layout != null) {
      viewWidth += layout.getOriginX()+layout.getExtraWidth();
      viewHeight += layout.getOriginY()+layout.getExtraHeight();
      originX = layout.getOriginX();
      originY = layout.getOriginY();
    }
    viewBounds = new Rectangle(originX, originY, baseWidth, baseHeight);
  }

  /** This is called by the thread that snags image content off the network */
  public final boolean imageUpdate(Image img, int infoflags, int x, int y,
                                   int w, int h) {
    // Returning false tells AWT to stop sending updates for the image. Abort, error and a finished
    // image stop them; new frames or partial pixels trigger a redraw and keep updates coming.
    if ((infoflags & ImageObserver.ABORT) != 0)
      return false;
    if ((infoflags & ImageObserver.ERROR) != 0)
      return false;
    if ((infoflags & ImageObserver.ALLBITS) != 0) {
      requestRedraw();
      return false;
    }
    if ((infoflags & ImageObserver.FRAMEBITS) != 0) {
      requestRedraw();
      return true;
    }
    if ((infoflags & ImageObserver.SOMEBITS) != 0) {
      requestRedraw();
      return true;
    }
    return true;
  }

  private final void handleSelection(MouseEvent mouseevent, int xPos,
                                     int yPos) {
    // Without Ctrl, isVisibleNode(null) is called, the selection is cleared, and only the hovered
    // node is selected. With Ctrl, the hovered node's selection flips depending on whether the
    // view already contains it.
    boolean multiselect =
      ((mouseevent.getModifiers() & InputEvent.CTRL_MASK) != 0);
    TreeView view = tree.getView();
    if (!multiselect) {
      view.isVisibleNode(null);
      tree.setSelection(null);
      if (hoverNode != null) {
        view.selectNode(hoverNode);
        tree.setSelected(hoverNode, true);
      }
    } else if (hoverNode != null) {
      if (view.containsObject(hoverNode)) {
        view.isVisibleNode(hoverNode);
        tree.setSelected(hoverNode, false);
      } else {
        view.selectNode(hoverNode);
        tree.setSelected(hoverNode, true);
      }
    }
    // While an animation is pending, update repaints anyway, so an extra redraw is only requested
    // when none is pending.
    if (!tree.hasPending()) {
      redrawPending = true;
      requestRedraw();
    }
  }

  /**
   * The preferred size equals the minimum size, which is the full panel size from computeBounds or
   * setBounds.
   */
  public final Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /** Return the appearance of the given node from the tree model */
  public final NodeAppearance getNodeView(Object n,
                                          Graphics g) {
    // The Graphics argument is not used; the appearance comes from the tree's data model.
    return tree.getTreeData().getAppearance(n);
  }

  public final Dimension getMinimumSize() {
    return new Dimension(viewWidth, viewHeight);
  }
  
  public final double getMinScale() {
    return minScale;
  }

  public final double getMaxScale() {
    return maxScale;
  }

  /** Return the shape used to paint the given node */
  public final Colorable getNodeShape(TreeNode n, Graphics g) {
    return n.getShape();
  }

  /**
   * Reads up to five lines from a classpath resource. It returns null when the resource is absent
   * or access is refused. Lines past the end of the file are null, and an IOException leaves the
   * remaining slots null.
   */
  private final String[] loadLicense() {
    String[] key = null;
    InputStream is = null;
    try {
      is = getClass().getResourceAsStream("/license.dat");
    } catch (SecurityException se) {
    }
    if (is == null)
      return key;
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      key = new String[5];
      for (int i=0; i<5; i++)
        key[i] = br.readLine();
    } catch (IOException ioe) {
    }
    return key;
  }

  public final HyperTree getTree() {
    return tree;
  }

  /** Retrieve the current font */
  public final Font getFont() {
    return font;
  }

  /** Get the current layout delay */
  public final int getLayoutDelay() {
    // layoutThread must not be null here, so this must not be called between stopLayout and
    // startLayout.
    return layoutThread.getDelay();
  }

  /**
   * Return the applet that contains the specified component
   * Return NULL is no component in its ancestry is an applet.
   */
  private final static Applet findApplet(Component comp) {
    // Walks up the parent chain recursively and returns null when it reaches the top without
    // finding an Applet.
    if (comp == null)
      return null;
    else if (comp instanceof Applet)
      return (Applet)comp;
    else
      return findApplet(comp.getParent());
  }

  /** Release threads, etc. */
  protected final void finalize() {
    // Performs the same shutdown as stopLayout.
    if (layoutThread == null)
      return;
    layoutThread.stopThread();
    layoutThread = null;
  }

  /** TreeRenderer method that isn't used */
  public final void paintTree(Graphics g) { }
  /** ViewListener methods */
  public final boolean canSelect(Object user) { return false; }
  public final void onNodeChanged(Object user) { }
  public final void repaintView() { this.repaint(); }

  private final void toggleNode() {
    // Flips the expansion state of the hovered node and forces a full redraw.
    tree.setNodeExpanded(hoverNode, !tree.isOpen(hoverNode));
    requestRedraw();
  }

  /** Implement beans property listeners */
  public final synchronized void
  addPropertyChangeListener(PropertyChangeListener listener) {
    // Listeners registered here receive the "message" events fired by setMessage.
    changeSupport.addPropertyChangeListener(listener);
  }

  public final synchronized void
  removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /** Initialize the tree and load the data set on first display, then
   *  create the off-screen buffer */
  public final void addNotify() {
    // super.addNotify comes first so that createImage has a peer to work with. The license step
    // and the data set load run only while the tree is unlicensed.
    super.addNotify();
    if (!tree.isLicensed()) {
      String[] key = loadLicense();
      Applet applet = findApplet(this);
      try {
        tree.setLicense(key, applet);
      } catch (TreeException te) {
        tree.viewListener.showMessage(te.toString());
      }
      if (dataUrl != null && dataUrl.length() > 0)
        loadDataset();
    }
    TreeView view = tree.getView();
    GraphCanvas layout = (view instanceof GraphCanvas)
      ? (GraphCanvas)view : null;
    // The buffer is made at the full panel size, and the view receives only the drawing-area size.
    setSize(viewWidth, viewHeight);
    offImage = createImage(viewWidth, viewHeight);
    offGraphics = offImage.getGraphics();
    offGraphics.setFont(font);
    if (layout != null)
      updateViewRect(layout);
    view.setWidth(viewBounds.width);
    view.setHeight(viewBounds.height);
    view.drawImage(offImage, offGraphics, tree);
    dirty = true;
  }

  /** Read the serialized panel back in again */
  private final void readObject(ObjectInputStream is)
    throws ClassNotFoundException, IOException {
    // The stretch and style are read in writeObject's order. initTree then builds a fresh tree and
    // canvas, replacing the deserialized layout, before the two values are restored and initLayout
    // restarts the thread.
    double scale;
    int mode;
    is.defaultReadObject();
    scale = is.readDouble();
    mode = is.readInt();
    initTree();
    tree.setStretch(scale);
    tree.setLayoutStyle(mode);
    initLayout();
  }

  /**
   * Provide instance initializer. Invoked immediately before value returned
   * from constructor.
   */
  {
    // The instance initializer runs before the constructor body. The fields it sets have no
    // initializers of their own, so the later declarations do not reset them.
    buttonMode = 0;
    enabled = true;
    useAltLabels = false;
    noDrag = false;
  }

  private Font font;
  /**
   * maxScale and minScale bound the stretch accepted during radius drags.
   */
  private double maxScale = 10d;
  private double minScale = 0.10d;
  private Color lineColor = Color.black;
  private boolean enabled, useAltLabels, selectMode, noDrag;
  private PopupMenu popupMenu;
  /**
   * An empty dataUrl makes addNotify skip loading; message supplies the old value for the next
   * property change.
   */
  private String dataUrl = "", message = "";
  private ResourceLoader loader;

  private int buttonMode;

  /**
   * radiusEnabled decides whether an Alt press enters radius mode.
   */
  private boolean dataLoaded = false, radiusEnabled = true;

  /**
   * Not transient, so writeObject's canvas is stored with the panel.
   */
  private GraphCanvas layout;
}
