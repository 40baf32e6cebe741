import java.awt.Point;
import java.util.Vector;

public class NavigationHistory {
    /**
     * Entries before position are past views; the entry at position - 1 is the current one.
     * Entries from position onward can be reached with goForward.
     */
    public Vector history = new Vector(50);
    public int position = 0;
    public double savedScale = 0d;
    public AnimatingGraphView viewer;

    public NavigationHistory(AnimatingGraphView viewer) {
	this.viewer = viewer;
    }

    public final void recordCurrentView() {
	Point p = new Point();
	TreeNode node = viewer.nodeAtCenter(p);

	// set up center scale
	if (savedScale == 0d) savedScale = viewer.getStretch();

        addState(node, p.x, p.y, viewer.getStretch());
    }

    // Add the given node, place, and scale to the history,
    // dropping everything after the current position.
    // A start index of -1 means only the node is used.

    public final void addState (TreeNode node, int startx, int starty,
	double scale) {
	// NodeRef fields are reused here: startIndex holds x, count holds y, and weight holds the
	// scale.
	NodeRef newRef = new NodeRef(this, null);
	newRef.node = node;
	newRef.startIndex = startx;
	newRef.count = starty;
	newRef.weight = scale;

	appendState (newRef);
    }

    private final void appendState (NodeRef newRef) {
        NodeRef prev = null;	
	// Recording a new state discards all forward entries.
	if (history.size() != position) history.setSize (position);
	history.addElement(newRef);

	if (position > 0) prev = (NodeRef)history.elementAt(position - 1);

	        // fill in the node of the prior entry from the view center
        if ((prev != null) && (prev.node == null) && (position != 0)) {
           int checkX = (int) viewer.getViewBounds().getWidth() / 2,
                   checkY = (int) viewer.getViewBounds().getHeight() / 2;
           prev.node = viewer.nodeAt(checkX, checkY);
           Point point = new Point();
           viewer.projectToScreen(prev.node, point);
           if (point.x != -1) {
                  prev.startIndex = point.x;
                  prev.count = point.y;
            } else {
                  prev.startIndex = checkX;
                  prev.count = checkY;
                }
         }
	position++;
    }

    public final boolean canGoForward() {
	return position < history.size();
    }

    public final boolean canGoBack() {
	return position > 0;
    }

    public final void goBack() {
	if (position == 0) return;
	position--;
	viewer.setRecording (false);

	// Position 0 comes before the first entry and has no stored state.
	if (position == 0) {
		// back at the start: center on the first node under the root
		NodeTreeModel tree = (NodeTreeModel)viewer.getTreeData();
	        viewer.placeAtLevel(
		tree.findFirstOccurrence (tree.getRoot()), savedScale, 0);
	} else {
            NodeRef target = (NodeRef) history.elementAt(position - 1);
	    restoreState(target);
	}

	viewer.setRecording (true);
    }

    public final void goForward() {
	if (position == history.size()) return;
	NodeRef target = (NodeRef) history.elementAt(position);
	position++;
	viewer.setRecording (false);
	restoreState (target);
	viewer.setRecording (true);
    }

    // set focus and scale for view
    public final void restoreState(NodeRef target) {
	if (target.startIndex == -1)
	    viewer.placeAtLevel(target.node, target.weight, 0);
	else if (target.node == null)
	    viewer.placeAtPoint(target.startIndex, target.count, target.weight, 0);
	else
	    viewer.placeElement(target.node, target.startIndex, target.count, target.weight, 0);
    }
}
