import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;

/** Opening a node's link through its marker, behind the licence check. */
public class LinkTest {
    static final String LINKS = "[header]\npaintprops=807,,,,,,,,,,,,\n%s[nodes]\nroot,Root,,,,,,,,,,,\n"
        + "a,A,,,,,,,,,,,\nb,B,,,,,,,,,,,\n"
        + "a1,A1,http://x.example/a1.html,,,,,,,,,,\na2,A2,a2.html,,,,,,,,,,\n"
        + "b1,B1,,,,,,,,,,,\nb2,B2,javascript:void(0),,,,,,,,,,\nb3,B3,refused.html,,,,,,,,,,\n"
        + "[links]\n0,1,\n0,2,\n1,3,\n1,4,\n2,5,\n2,6,\n2,7,\n[externalnodes]\n";
    Behind b;

    @After
    public void close() throws Exception {
        if (b != null) b.close();
    }

    /** Clicks the link marker at the lower right of the node's box. */
    void openLink(String label) throws Exception {
        Rectangle box = b.boundsOf(label);
        Point marker = new Point(box.x + box.width - 5, box.y + box.height - 5 + STApplet.panelOffset);
        b.move(marker);
        b.click(marker.x, marker.y, 0);
        Thread.sleep(400);
    }

    @Test
    public void markerOpensTheResolvedLink() throws Exception {
        b = new Behind(String.format(LINKS, "basecontenturl=http://content.example/base/\n"), new HashMap<String, byte[]>(), "target_window=main");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            openLink("A1");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("showDocument: http://x.example/a1.html in main"));
        openLink("A2");
        openLink("B1");
        openLink("B2");
        assertEquals(Arrays.asList("http://x.example/a1.html main", "http://content.example/base/a2.html main",
            "http://content.example/base main"), b.documents);

        openLink("B3");
        assertEquals("Couldn't load url: http://content.example/base/refused.html", b.lastStatus());

        // a double click on the box does nothing more than the listener's double click
        Point a = b.at("A");
        b.move(a);
        b.click(a.x, a.y, 0);
        b.click(a.x, a.y, 0);
        Thread.sleep(800);
        assertEquals(3, b.documents.size());
    }

    @Test
    public void appletAsBaseContentUrlMeansTheCodeBase() throws Exception {
        b = new Behind(String.format(LINKS, "basecontenturl=http://content.example/base/\n"), new HashMap<String, byte[]>(),
            "base_content_url=applet", "target_window=main");
        openLink("A2");
        assertEquals(Arrays.asList(b.applet.getCodeBase() + "a2.html main"), b.documents);
    }

    @Test
    public void linkThatDoesNotParseIsReported() throws Exception {
        b = new Behind(String.format(LINKS, ""), new HashMap<String, byte[]>());
        assertTrue(b.applet.targetWindow.matches("TS\\d+"));
        openLink("A2");
        assertEquals("Invalid or missing URL: /a2.html", b.lastStatus());
        assertEquals(0, b.documents.size());
    }

    @Test
    public void liveConnectOpensTheLinkWhenThePopupIsBlocked() throws Exception {
        b = new Behind(String.format(LINKS, ""), new HashMap<String, byte[]>(), "target_window=main");
        java.util.List<String> calls = new java.util.ArrayList<String>();
        b.canvas().liveConnect = true;
        b.canvas().window = new netscape.javascript.JSObject() {
            public Object call(String methodName, Object[] args) {
                calls.add(methodName + " " + Arrays.asList(args));
                return null; // the browser blocked the popup
            }
        };
        openLink("A1");
        assertEquals(Arrays.asList("open [http://x.example/a1.html, main]"), calls);
        assertEquals(0, b.documents.size());
    }
}
