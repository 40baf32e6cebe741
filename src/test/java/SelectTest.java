import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Selecting nodes and setting the stretch with the mouse on the panel, behind the licence check. */
public class SelectTest {
    static final String SHARED = "[header]\npaintprops=307,,,,,,,,,,,,\n[nodes]\nroot,Root,,,,,,,,,,,\n"
        + "a,A,,,,,,,,,,,\nb,B,,,,,,,,,,,\ng,G,,,,,,,,,,,\n"
        + "[links]\n0,1,\n0,2,\n1,3,\n2,3,\n[externalnodes]\n";
    Behind b;

    @Before
    public void open() throws Exception {
        b = new Behind(SHARED, new HashMap<String, byte[]>());
    }

    @After
    public void close() throws Exception {
        b.close();
    }

    void shiftClick(String label, int modifiers) throws Exception {
        Point p = b.at(label);
        b.move(p);
        b.click(p.x, p.y, InputEvent.SHIFT_DOWN_MASK | modifiers);
        b.settle();
    }

    BufferedImage render() throws Exception {
        BufferedImage image = new BufferedImage(b.canvas().getWidth(), b.canvas().getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> b.canvas().paint(image.getGraphics()));
        return image;
    }

    @Test
    public void shiftClickSelectsAndCtrlAddsOrRemoves() throws Exception {
        HyperTree tree = b.applet.graphView;
        ColorTreeNode a = Behind.find(b.applet, "A"), bee = Behind.find(b.applet, "B");
        shiftClick("A", 0);
        assertTrue(tree.isSelected(a));
        shiftClick("B", 0);
        assertTrue(tree.isSelected(bee));
        assertFalse(tree.isSelected(a));
        shiftClick("A", InputEvent.CTRL_DOWN_MASK);
        assertTrue(tree.isSelected(a) && tree.isSelected(bee));
        shiftClick("B", InputEvent.CTRL_DOWN_MASK);
        assertFalse(tree.isSelected(bee));
        assertTrue(tree.isSelected(a));

        // the selected node is drawn last, where it stands in this pass
        GraphCanvas canvas = b.applet.graphCanvas;
        assertEquals(1, (int) Behind.onEventThread(() -> canvas.elementCache.size()));
        assertSame(a, Behind.onEventThread(() -> canvas.elementCache.get(0)));
        assertNotNull(Behind.onEventThread(() -> canvas.elementCache.getSnapshot(0).startPoint));
    }

    @Test
    public void otherOccurrenceOfTheObjectUnderThePointerIsOutlined() throws Exception {
        ColorTreeNode g = (ColorTreeNode) Behind.find(b.applet, "A").childAt(0), g2 = (ColorTreeNode) Behind.find(b.applet, "B").childAt(0);
        Polygon outline = Behind.onEventThread(() -> b.applet.graphCanvas.polygonOf(g2));
        Point at = new Point();
        b.applet.graphView.projectToScreen(g, at);
        b.move(new Point(at.x, at.y + STApplet.panelOffset));
        assertSame(g, b.applet.graphView.getFocusNode());
        BufferedImage image = render();
        assertEquals(0x000000, image.getRGB(outline.xpoints[0], outline.ypoints[0] + STApplet.panelOffset) & 0xffffff);
        Polygon own = Behind.onEventThread(() -> b.applet.graphCanvas.polygonOf(g));
        assertNotEquals(0x000000, image.getRGB(own.xpoints[0], own.ypoints[0] + STApplet.panelOffset) & 0xffffff);
    }

    @Test
    public void altDragOnTheCircleSetsTheStretch() throws Exception {
        ToolbarPanel panel = b.canvas();
        int cx = b.centre().x, cy = b.centre().y;
        int minDim = (int) Math.min(b.applet.graphCanvas.getWidth(), b.applet.graphCanvas.getHeight()) / 2;
        int radius = (int) (minDim * HyperbolicMath.scaleToRadius(HyperbolicMath.factor(0.12, 0.12), 1.0));
        b.mouse(MouseEvent.MOUSE_PRESSED, cx, cy + radius, InputEvent.ALT_DOWN_MASK);
        BufferedImage image = render();
        assertEquals(0x000000, image.getRGB(cx + 3, cy + 3) & 0xffffff);
        assertEquals(0x000000, image.getRGB(cx, cy + radius) & 0xffffff);

        for (int i = 1; i <= 5; i++)
            b.mouse(MouseEvent.MOUSE_DRAGGED, cx, cy + radius + 6 * i, InputEvent.ALT_DOWN_MASK);
        double grown = b.applet.graphView.getStretch();
        assertTrue(grown > 1);
        assertEquals(radius + 30, minDim * HyperbolicMath.scaleToRadius(HyperbolicMath.factor(0.12, 0.12), grown), 1);
        for (int i = 1; i <= 10; i++)
            b.mouse(MouseEvent.MOUSE_DRAGGED, cx, cy + radius + 30 - 6 * i, InputEvent.ALT_DOWN_MASK);
        assertTrue(b.applet.graphView.getStretch() < 1);
        b.mouse(MouseEvent.MOUSE_RELEASED, cx, cy + radius - 30, InputEvent.ALT_DOWN_MASK);
        assertNotEquals(0x000000, render().getRGB(cx + 3, cy + 3) & 0xffffff);

        // past the panel's limits the stretch stays put
        b.applet.graphView.setStretch(panel.getMaxScale());
        radius = (int) (minDim * HyperbolicMath.scaleToRadius(HyperbolicMath.factor(0.12, 0.12), panel.getMaxScale()));
        b.mouse(MouseEvent.MOUSE_PRESSED, cx, cy + radius, InputEvent.ALT_DOWN_MASK);
        b.mouse(MouseEvent.MOUSE_DRAGGED, cx, cy + minDim, InputEvent.ALT_DOWN_MASK);
        b.mouse(MouseEvent.MOUSE_RELEASED, cx, cy + minDim, InputEvent.ALT_DOWN_MASK);
        assertEquals(panel.getMaxScale(), b.applet.graphView.getStretch(), 1e-9);
    }
}
