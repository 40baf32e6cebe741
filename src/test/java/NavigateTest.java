import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;

/** Moving through the tree with the mouse, in the applet behind its licence check. */
public class NavigateTest {
    Behind b;

    @After
    public void close() throws Exception {
        if (b != null) b.close();
    }

    static void near(Point expected, Point actual) {
        assertTrue(expected + " vs " + actual, expected.distance(actual) <= 3);
    }

    void clickToCentre(String label) throws Exception {
        b.move(b.at(label));
        b.click(b.at(label).x, b.at(label).y, 0);
        Behind.waitFor(() -> b.at(label).distance(b.centre()) <= 3);
        b.settle();
        Thread.sleep(400);
    }

    @Test
    public void hoverShowsTheTooltipAndLeavingClearsIt() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>());
        b.move(b.at("A"));
        assertEquals("A tip", b.lastStatus());
        assertSame(Behind.find(b.applet, "A"), b.applet.graphView.getFocusNode());
        Behind.waitFor(() -> b.applet.repaintThread.repaintPending);
        assertEquals("A tip", b.applet.repaintThread.pendingText);

        b.move(new Point(3, b.canvas().getHeight() - 3));
        assertFalse(b.applet.repaintThread.repaintPending);
        assertNull(b.applet.graphView.getFocusNode());
        assertEquals("", b.lastStatus());
    }

    @Test
    public void dragMovesThePointUnderThePointer() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>());
        Point from = b.at("A"), to = new Point(from.x + 40, from.y + 30);
        b.mouse(MouseEvent.MOUSE_PRESSED, from.x, from.y, 0);
        for (int i = 1; i <= 4; i++)
            b.mouse(MouseEvent.MOUSE_DRAGGED, from.x + 10 * i, from.y + 30 * i / 4, 0);
        b.mouse(MouseEvent.MOUSE_RELEASED, to.x, to.y, 0);
        near(to, b.at("A"));
        assertTrue(b.applet.graphView.canGoBack());

        // a drag that starts outside the disc's ellipse leaves the view alone
        Point root = b.at("Root");
        Thread.sleep(400);
        b.mouse(MouseEvent.MOUSE_PRESSED, 2, b.canvas().getHeight() - 2, 0);
        b.mouse(MouseEvent.MOUSE_DRAGGED, 60, b.canvas().getHeight() - 40, 0);
        b.mouse(MouseEvent.MOUSE_RELEASED, 60, b.canvas().getHeight() - 40, 0);
        near(root, b.at("Root"));
    }

    @Test
    public void clickCentresTheNodeAndDoubleClickDoesNot() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>());
        clickToCentre("B");

        Point a = b.at("A");
        b.move(a);
        b.click(a.x, a.y, 0);
        b.click(a.x, a.y, 0);
        Thread.sleep(800);
        b.settle();
        near(a, b.at("A"));
    }

    @Test
    public void plusMarkerCollapsesAndExpands() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>());
        ColorTreeNode a = Behind.find(b.applet, "A");
        Rectangle box = b.boundsOf("A");
        Point marker = new Point(box.x + box.width - 4, box.y + box.height - 4 + STApplet.panelOffset);
        b.move(marker);
        b.click(marker.x, marker.y, 0);
        b.settle();
        assertFalse(b.applet.graphView.isOpen(a));
        assertNull(b.boundsOf("A1"));

        Thread.sleep(400);
        b.move(new Point(3, 3 + STApplet.panelOffset));
        b.move(marker);
        b.click(marker.x, marker.y, 0);
        b.settle();
        assertTrue(b.applet.graphView.isOpen(a));
        assertNotNull(b.boundsOf("A1"));
    }

    @Test
    public void backAndForwardReplayTheMoves() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>());
        ToolbarPanel panel = b.canvas();
        assertFalse(b.applet.graphView.canGoBack());
        clickToCentre("C");
        assertTrue(b.applet.graphView.canGoBack());
        assertFalse(b.applet.graphView.canGoForward());

        b.click(panel.itemX[13] + 3, panel.itemY[13] + 3, 0);
        b.settle();
        near(b.centre(), b.at("Root"));
        assertFalse(b.applet.graphView.canGoBack());
        assertTrue(b.applet.graphView.canGoForward());

        b.click(panel.itemX[14] + 3, panel.itemY[14] + 3, 0);
        b.settle();
        near(b.centre(), b.at("C"));
        assertFalse(b.applet.graphView.canGoForward());
    }

    @Test
    public void inAWideWindowNodesAreDrawnWhereTheyArePicked() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), "width=900", "height=300");
        for (String label : new String[] {"Root", "A", "B", "C", "A1", "A2", "B1", "C1"}) {
            ColorTreeNode node = Behind.find(b.applet, label);
            Point p = new Point();
            b.applet.graphView.projectToScreen(node, p);
            assertTrue(label, b.boundsOf(label).contains(p));
            assertSame(label, node, Behind.onEventThread(() -> b.applet.graphView.nodeAt(p.x, p.y)));
        }
    }
}
