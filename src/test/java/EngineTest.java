import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DebugGraphics;
import org.junit.Test;

/** The layout engine as HyperTreePanel joins it: its own HyperTree and GraphCanvas. */
public class EngineTest {
    /** Records every string drawn through it. */
    static final class RecordingGraphics extends DebugGraphics {
        final List<String> strings;
        RecordingGraphics(Graphics g, List<String> strings) { super(g); this.strings = strings; }
        public void drawString(String s, int x, int y) { strings.add(s); super.drawString(s, x, y); }
        public Graphics create() { return new RecordingGraphics(super.create(), strings); }
        public Graphics create(int x, int y, int w, int h) { return new RecordingGraphics(super.create(x, y, w, h), strings); }
    }

    static void clearEvaluation(HyperTree tree) throws Exception {
        Field evaluation = HyperTree.class.getDeclaredField("evaluation");
        evaluation.setAccessible(true);
        evaluation.setBoolean(tree, false);
    }

    static ColorTreeNode node(ColorTreeNode parent, String label) {
        ColorTreeNode node = new ColorTreeNode(label, null, null, null);
        if (parent != null) parent.addChild(node, parent.childCount());
        return node;
    }

    /** Paints the tree into an image the size of the view and returns the strings drawn. */
    static List<String> paint(HyperTree tree, int width, int height) {
        List<String> strings = new ArrayList<String>();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = new RecordingGraphics(image.createGraphics(), strings);
        tree.resize(width, height);
        tree.getView().drawImage(image, g, tree);
        tree.paintTree(g, false, false, false);
        return strings;
    }

    @Test
    public void treeIsLaidOutInTheDiscAndEveryLabelIsDrawn() throws Exception {
        ColorTreeNode root = node(null, "R");
        ColorTreeNode a = node(root, "A"), b = node(root, "B");
        ColorTreeNode a1 = node(a, "A1"), a2 = node(a, "A2"), b1 = node(b, "B1");
        HyperTree tree = new HyperTreePanel().getTree();
        clearEvaluation(tree);
        tree.setData(new NodeTreeModel(root));

        List<String> drawn = paint(tree, 400, 400);

        ColorTreeNode[][] edges = { {root, a}, {root, b}, {a, a1}, {a, a2}, {b, b1} };
        for (ColorTreeNode[] edge : edges) {
            Vertex parent = (Vertex) edge[0].getVertex(), child = (Vertex) edge[1].getVertex();
            assertTrue(child.getPosition().abs() < 1);
            assertTrue(child.getPosition().abs() > parent.getPosition().abs());
        }
        for (String label : new String[] {"R", "A", "B", "A1", "A2", "B1"})
            assertTrue(label + " drawn in " + drawn, drawn.contains(label));
    }

    @Test
    public void afterAStretchThePointUnderANodeFindsIt() throws Exception {
        ColorTreeNode root = node(null, "R");
        ColorTreeNode a = node(root, "A"), b = node(root, "B"), c = node(root, "C");
        ColorTreeNode a0 = node(a, "A0"), a1 = node(a, "A1");
        HyperTree tree = new HyperTreePanel().getTree();
        clearEvaluation(tree);
        tree.setData(new NodeTreeModel(root));
        paint(tree, 400, 400);
        tree.centerOnNode(a0);
        tree.setStretch(0.3);
        for (ColorTreeNode node : new ColorTreeNode[] {root, a, b, c, a0, a1}) {
            java.awt.Point at = new java.awt.Point();
            tree.projectToScreen(node, at);
            assertSame(node.getLabel(), node, tree.nodeAtScreen(at.x, at.y));
        }
    }

    @Test
    public void layoutThreadEndsWhenStoppedDuringALayout() throws Exception {
        HyperTreePanel panel = new HyperTreePanel();
        LayoutThread thread = new LayoutThread(panel.getTree(), panel);
        thread.start();
        Behind.waitFor(() -> thread.getState() == Thread.State.WAITING);
        thread.requestLayout(10, 10, null);
        Thread.sleep(50);
        thread.stopThread();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
