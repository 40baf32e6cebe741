import static org.junit.Assert.*;

import java.awt.Point;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;

/** The buttons of the applet's panel, through mouse events behind the licence check. */
public class ToolbarTest {
    static final String[] ALL = {"stretch_button=true", "thumbnail_button=true", "layout_button=true",
        "textsize_button=true", "textmode_button=true", "help_url=help.html"};
    Behind b;

    @After
    public void close() throws Exception {
        if (b != null) b.close();
    }

    /** Clicks button i, in its lower half when lower is set. */
    void press(int i, boolean lower) throws Exception {
        ToolbarPanel panel = b.canvas();
        b.click(panel.itemX[i] + 5, panel.itemY[i] + (lower ? 15 : 3), 0);
        b.settle();
    }

    @Test
    public void buttonsFollowTheParameters() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>());
        int[] x = b.canvas().itemX;
        for (int i : new int[] {1, 2, 3, 4, 5}) assertEquals(-30, x[i]);
        assertTrue(0 < x[0] && x[0] < x[13] && x[13] < x[14] && x[14] < x[12]);
        assertTrue(b.applet.searchField.isVisible());
        b.close();

        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), ALL);
        x = b.canvas().itemX;
        int[] order = {0, 1, 10, 3, 4, 5, 13, 14, 12};
        for (int i = 1; i < order.length; i++) assertTrue(x[order[i - 1]] < x[order[i]]);
        assertEquals(5, b.canvas().itemY[0]);
        b.close();

        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), "display_panel=bottom");
        assertEquals(0, b.applet.graphCanvas.getOriginY());
        assertEquals((int) b.applet.graphCanvas.getHeight() + 45 - 26, b.canvas().itemY[0]);
        b.close();

        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), "display_panel=none");
        assertFalse(b.applet.displayPanelShown);
        assertEquals(-30, b.canvas().itemX[0]);
        assertFalse(b.applet.searchField.isVisible());
    }

    @Test
    public void homeCentresTheRoot() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>());
        b.applet.graphView.placeAtLevel(Behind.find(b.applet, "B1"), 0, 0);
        b.settle();
        assertTrue(b.at("Root").distance(b.centre()) > 10);
        Thread.sleep(400);
        press(0, false);
        assertTrue(b.at("Root").distance(b.centre()) <= 3);
    }

    @Test
    public void shrinkAndExpandWithinTheLimits() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), ALL);
        press(1, true);
        assertEquals(0.75, b.applet.graphView.getStretch(), 1e-9);
        press(1, false);
        assertEquals(1.125, b.applet.graphView.getStretch(), 1e-9);
        b.applet.graphView.setStretch(9);
        press(1, false);
        assertEquals(10, b.applet.graphView.getStretch(), 1e-9);
        b.applet.graphView.setStretch(0.11);
        press(1, true);
        assertEquals(0.1, b.applet.graphView.getStretch(), 1e-9);
    }

    @Test
    public void thumbnailButtonSwitchesThumbnails() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), ALL);
        assertFalse(b.applet.graphCanvas.isThumbnailsEnabled());
        press(2, false);
        assertTrue(b.applet.graphCanvas.isThumbnailsEnabled());
        assertEquals(10, STApplet.thumbnailOnIndex);
        assertEquals("Hide Thumbnail Images", b.applet.buttonLabels[2]);
        press(10, false);
        assertFalse(b.applet.graphCanvas.isThumbnailsEnabled());
        assertEquals(2, STApplet.thumbnailOnIndex);
        assertEquals("Display Thumbnail Images", b.applet.buttonLabels[2]);
    }

    @Test
    public void layoutButtonCyclesTheDirections() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), ALL);
        int[] styles = {3, 1, 4, 2, 0}, images = {6, 7, 8, 9, 3};
        for (int i = 0; i < styles.length; i++) {
            Complex before = ((Vertex) Behind.find(b.applet, "A").getVertex()).getPosition();
            press(3, false);
            assertEquals(styles[i], b.applet.graphView.getLayoutStyle());
            assertEquals(images[i], STApplet.layoutButtonIndex);
            assertFalse(before.isEqualTo(((Vertex) Behind.find(b.applet, "A").getVertex()).getPosition()));
        }
    }

    @Test
    public void fontSizeStepsWithinFourToFifty() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), ALL);
        int size = STApplet.defaultFontSize;
        press(4, true);
        assertEquals(size - 1, b.canvas().getFont().getSize());
        press(4, false);
        assertEquals(size, b.canvas().getFont().getSize());
        STApplet.defaultFontSize = 4;
        press(4, true);
        assertEquals(4, STApplet.defaultFontSize);
        STApplet.defaultFontSize = 50;
        press(4, false);
        assertEquals(50, STApplet.defaultFontSize);
    }

    @Test
    public void labelButtonTogglesShortAndLongLabels() throws Exception {
        b = new Behind(Behind.TREE.replace("[header]\n", "[header]\npaintprops=7,,,,,,,0,30,,,,\n"), new HashMap<String, byte[]>(), ALL);
        assertEquals(1, b.applet.graphCanvas.getTruncateMode());
        assertEquals(11, STApplet.shortLabelIndex);
        press(5, false);
        assertEquals(13, b.applet.graphCanvas.getTruncateLength());
        assertEquals(5, STApplet.shortLabelIndex);
        assertEquals("Display Long Names", b.applet.buttonLabels[5]);
        press(11, false);
        assertEquals(30, b.applet.graphCanvas.getTruncateLength());
        assertEquals("Display Short Names", b.applet.buttonLabels[5]);
    }

    @Test
    public void helpLogoAndCompanyOpenTheirPages() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), ALL);
        b.click(STApplet.helpButtonX + 5, STApplet.helpButtonY + 5, 0);
        b.click(STApplet.logoX + 5, STApplet.logoY + 5, 0);
        b.click(STApplet.companyX + STApplet.companyWidth - 3, STApplet.companyY + 5, 0);
        assertEquals(java.util.Arrays.asList(b.applet.baseUrl + "help.html new",
            "http://docs.example/help/app_vendor.html new", "http://docs.example/help/app_created.html new"), b.documents);
        b.close();

        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), "help_url=http://help.example/h.html");
        b.click(STApplet.helpButtonX + 5, STApplet.helpButtonY + 5, 0);
        assertEquals(java.util.Arrays.asList("http://help.example/h.html new"), b.documents);
    }

    @Test
    public void hoveringAButtonShowsItsLabel() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>(), ALL);
        b.move(new Point(b.canvas().itemX[0] + 5, b.canvas().itemY[0] + 5));
        assertEquals("Center Map", b.lastStatus());
        Behind.waitFor(() -> b.applet.repaintThread.repaintPending);
        assertEquals("Center Map", b.applet.repaintThread.pendingText);
    }
}
