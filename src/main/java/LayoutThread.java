import java.awt.Component;

/**
 * The <B>LayoutThread</B> class permits a background thread to perform
 * the layout of objects in a drawing region. This class uses the
 * wait/notify mechanism to allow the background thread to remain
 * suspended while it is waiting for new computations to occur and
 * a mechanism for unblocking the thread to continue asynchronous computation.
 */
class LayoutThread extends Thread {
  private Component component;
  private volatile boolean stopped, settled;
  private HyperTree tree;
  private int centerX, centerY, delay = 200;
  private TreeNode target;
  private long startTime, elapsed;
  
  /** Request a layout around the given point or node */
  final synchronized void requestLayout(int xPos, int yPos, TreeNode node) {
    centerX = xPos;
    centerY = yPos;
    target = node;
    settled = false;
    startTime = System.currentTimeMillis();
    elapsed = 0L;
    notify();
  }

  /** Sets the number of milliseconds to wait before snaplock computations */
  final synchronized void setDelay(int milliseconds) {
    this.delay = milliseconds;
  }

  /**
   * The <B>run</B> method waits for layout requests, lets the delay pass
   * unless the request is settled in the meantime, and then lays out the
   * tree.
   */
  public final void run() {
    for (;;) {
      synchronized(this) {
        try {
          // Waits until requestLayout or stopThread sends a notify, unless one came during a layout.
          while (settled && !stopped)
            wait();
        } catch(InterruptedException ie) {
        }
      }
      if (stopped)
        break;
      // Runs at low priority during the delay so the UI thread can mark the request settled.
      setPriority(Thread.MIN_PRIORITY);
      try {
        Thread.sleep(delay);
      } catch(InterruptedException ie) {
      }
      // Yields until the delay since the request has passed or the request was settled, e.g. more
      // than 200 ms.
      for (;;Thread.yield()) {
        elapsed = System.currentTimeMillis() - startTime;
        if (isSettled() || elapsed > delay)
          break;
      }
      setPriority(Thread.MAX_PRIORITY);
      if (!isSettled()) {
        // Settled before the layout, so a request that comes during it is kept for the next pass.
        markSettled();
        if (target == null) {
          /* Fixed coordinates or area, layout tree inside box */
          if (tree.getView() instanceof GraphCanvas) {
            GraphCanvas layout = (GraphCanvas)tree.getView();
            // Converts panel coordinates to coordinates inside the drawing area.
            centerX -= layout.getOriginX();
            centerY -= layout.getOriginY();
          }
          tree.placeAtPoint(centerX, centerY, 0d, 0);
        } else {
          /* Affect movement toward the node of interest */
          tree.placeAtLevel(target, 0d, 0);
        }
        component.repaint();
      }
    }
    stop();
  }

  /** Halts the thread in the run() method */
  final synchronized void stopThread() {
    stopped = true;
    notify();
  }

  final void markSettled() {
    settled = true;
  }

  final boolean isSettled() {
    return settled;
  }

  /** Returns number of milliseconds to wait before snaplock computations */
  final synchronized int getDelay() {
    return delay;
  }

  /** Creates a lazy update thread with the specified view and layout targets */
  public LayoutThread(HyperTree tree, Component component) {
    this.component = component;
    this.tree = tree;
    // Starts settled, so no layout is pending.
    settled = true;
    stopped = false;
  }
}
