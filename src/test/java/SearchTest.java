import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.TextEvent;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The search field and Find Next, behind the licence check. */
public class SearchTest {
    Behind b;

    @Before
    public void open() throws Exception {
        b = new Behind(Behind.TREE, new HashMap<String, byte[]>());
    }

    @After
    public void close() throws Exception {
        b.close();
    }

    void type(String text) throws Exception {
        EventQueue.invokeAndWait(() -> {
            b.applet.searchField.setText(text);
            b.applet.searchField.dispatchEvent(new TextEvent(b.applet.searchField, TextEvent.TEXT_VALUE_CHANGED));
        });
        b.settle();
    }

    void enter() throws Exception {
        EventQueue.invokeAndWait(() -> b.applet.searchField.dispatchEvent(
            new ActionEvent(b.applet.searchField, ActionEvent.ACTION_PERFORMED, b.applet.searchField.getText())));
        b.settle();
    }

    boolean marked(String label) throws Exception {
        return Behind.onEventThread(() -> b.applet.graphCanvas.classifyHit(Behind.find(b.applet, label))) != 0;
    }

    @Test
    public void typingMarksTheMatchesAndClearsTheOldOnes() throws Exception {
        type("A");
        assertTrue(marked("A") && marked("A1") && marked("A2"));
        assertFalse(marked("B") || marked("Root"));
        type("b");
        assertTrue(marked("B") && marked("B1"));
        assertFalse(marked("A") || marked("A1"));
        type("");
        assertEquals(0, b.applet.matchCount);
        assertFalse(marked("B") || marked("B1"));
    }

    @Test(timeout = 20000)
    public void searchWalksASharedSubtreeOnce() throws Exception {
        b.close();
        b = new Behind(DataTest.SAMPLE, DataTest.images());
        type("c");
        assertEquals(2, b.applet.matchCount);
        type("d");
        assertEquals(1, b.applet.matchCount);
    }

    @Test
    public void findNextCyclesThroughTheMatches() throws Exception {
        type("c");
        enter();
        assertEquals("Found: 1 of 2 matches.", b.lastStatus());
        assertTrue(b.at("C").distance(b.centre()) <= 3);
        assertTrue(b.applet.graphView.isSelected(Behind.find(b.applet, "C")));
        Thread.sleep(400);
        ToolbarPanel panel = b.canvas();
        b.click(panel.itemX[12] + 3, panel.itemY[12] + 3, 0);
        b.settle();
        assertEquals("Found: 2 of 2 matches.", b.lastStatus());
        assertTrue(b.at("C1").distance(b.centre()) <= 3);
        enter();
        assertEquals("Found: 1 of 2 matches.", b.lastStatus());

        type("b1");
        enter();
        assertEquals("Found: 1 of 1 match.", b.lastStatus());
        type("zz");
        enter();
        assertEquals("None found.", b.lastStatus());
    }
}
