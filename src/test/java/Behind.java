import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Starts the applet in the example host behind its licence check: init runs as users run it and
 * stops at the check, then the objects are joined as init joins them after it, with HyperTree's
 * evaluation flag cleared here. Status lines and shown documents are recorded.
 */
final class Behind {
    /**
     * Host callbacks and the test thread both touch these lists.
     */
    final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    final List<String> documents = Collections.synchronizedList(new ArrayList<String>());
    final File folder;
    final AppletHost host;
    final STApplet applet;

    // the applet's static settings as a fresh page starts with them
    private static final int FONT_SIZE = STApplet.defaultFontSize;
    /**
     * Read once, when the class loads, before any test changes them.
     */
    private static final String HELP_URL = STApplet.helpUrl;

    Behind(String text, Map<String, byte[]> images, String... parameters) throws Exception {
        // These statics are reset before each start, so changes made by an earlier applet do not
        // carry over.
        STApplet.defaultFontSize = FONT_SIZE;
        STApplet.helpUrl = HELP_URL;
        STApplet.layoutButtonIndex = 3;
        STApplet.thumbnailOnIndex = 10;
        STApplet.shortLabelIndex = 5;
        folder = Files.createTempDirectory("site").toFile();
        // With null text no data file is written, which covers the missing-file case.
        if (text != null)
            Files.write(new File(folder, "data.stz").toPath(), StzWriter.write(text, images));
        Properties properties = AppletHost.readParameters(folder, parameters);
        // A dataset or width given in the parameters takes precedence over these defaults.
        properties.setProperty("dataset", properties.getProperty("dataset", "data.stz"));
        properties.setProperty("width", properties.getProperty("width", "640"));
        host = new AppletHost(folder, properties) {
            public void showStatus(String status) { statuses.add(status); }
            public void showDocument(java.net.URL url, String target) {
                // A URL ending in refused.html throws before anything is recorded, as a refusing
                // host would.
                if (url.getPath().endsWith("refused.html")) throw new SecurityException("refused");
                documents.add(url + " " + target);
                super.showDocument(url, target);
            }
        };
        applet = (STApplet) host.applet;
        applet.init();
        // init stopped at the check; from here the objects are joined as init would join them.
        EngineTest.clearEvaluation(applet.graphView);
        applet.hasError = false;
        applet.graphView.setData(applet.treeData);
        applet.setLayout(new BorderLayout());
        applet.treePanel = new GraphPanel(applet, applet.graphView, new Dimension(applet.appletWidth, applet.appletHeight));
        applet.treePanel.canvas.setSize(applet.appletWidth, applet.appletHeight);
        applet.add("Center", applet.treePanel.canvas);
        applet.osName = System.getProperty("os.name");
        applet.searchField.setFont(new Font("Serif", Font.PLAIN, 9));
        applet.searchField.reshape(STApplet.textFieldX, (int) applet.graphCanvas.getHeight(), 100, 27);
        STApplet.textFieldWidth = applet.searchField.getSize().width;
        STApplet.textFieldHeight = applet.searchField.getSize().height;
        applet.add(applet.searchField);
        applet.searchField.setVisible(false);
        applet.searchField.addFocusListener(applet);
        applet.searchField.addActionListener(new CommandListener(applet));
        applet.searchField.addTextListener(new SearchTextListener(applet));
        applet.mapLoader = new MapLoader(applet.loadingNode);
        applet.mapLoader.attachDisplay(applet.treePanel.canvas);
        // Runs on this thread, so the tree is loaded before the window is shown.
        new TreeLoader(applet).run();
        // Showing the window and starting the applet happen on the event thread.
        EventQueue.invokeAndWait(() -> {
            host.pack();
            host.setVisible(true);
            applet.start();
        });
        settle();
        // a press within 300 ms of the applet gaining focus only focuses it
        EventQueue.invokeAndWait(() -> canvas().requestFocus());
        // Waiting 400 ms, past the 300 ms window, keeps a test's first press from being taken as
        // focus only.
        Thread.sleep(400);
    }

    static final String TREE = "[header]\n[nodes]\nroot,Root,,,,Root tip,,,,,,,\n"
        + "a,A,,,,A tip,,,,,,,\nb,B,,,,B tip,,,,,,,\nc,C,,,,C tip,,,,,,,\n"
        + "a1,A1,,,,,,,,,,,\na2,A2,,,,,,,,,,,\nb1,B1,,,,,,,,,,,\nc1,C1,,,,,,,,,,,\n"
        + "[links]\n0,1,\n0,2,\n0,3,\n1,4,\n1,5,\n2,6,\n3,7,\n[externalnodes]\n";

    /** The centre of the drawing area, in the canvas's coordinates. */
    Point centre() {
        // The drawing area sits panelOffset below the top of the canvas.
        return new Point((int) applet.graphCanvas.getWidth() / 2, (int) applet.graphCanvas.getHeight() / 2 + STApplet.panelOffset);
    }

    String lastStatus() {
        // Throws when no status has been recorded yet.
        return statuses.get(statuses.size() - 1);
    }

    /** Where the node is drawn, in the canvas's coordinates. */
    Point at(String label) {
        Point p = new Point();
        applet.graphView.projectToScreen(find(applet, label), p);
        // projectToScreen works in drawing-area coordinates, so panelOffset moves the point into
        // the canvas.
        p.y += STApplet.panelOffset;
        return p;
    }

    void move(Point p) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, p.x, p.y, 0);
    }

    ToolbarPanel canvas() { return applet.treePanel.canvas; }

    /** Waits until the view has painted and no animation step is pending. */
    void settle() throws Exception {
        // Three rounds of wait-then-paint, so work left by one paint is waited out by the next.
        for (int i = 0; i < 3; i++) {
            waitFor(() -> !applet.graphView.hasPending());
            EventQueue.invokeAndWait(() -> canvas().paint(canvas().getGraphics()));
        }
    }

    /**
     * Reads on the event thread: a paint pass there empties and refills the canvas's element
     * lists, and a queued repaint can run after settle.
     */
    static <T> T onEventThread(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    /** Where the node's box is drawn, or null where it is not. */
    Rectangle boundsOf(String label) throws Exception {
        return onEventThread(() -> applet.graphCanvas.boundsOf(find(applet, label)));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 5 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** A press and a release at (x, y) of the canvas with the given modifiers (the *_DOWN_MASK ones). */
    void click(int x, int y, int modifiers) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers);
    }

    void mouse(int id, int x, int y, int modifiers) throws Exception {
        Component c = canvas();
        // Moves carry no button; presses and releases always add button 1 to the given modifiers.
        int button = id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers | button, x, y, 1, false)));
    }

    void close() throws Exception {
        EventQueue.invokeAndWait(host::close);
    }

    /**
     * Returns the first match in traversal order, or null; a label shown twice, such as Gamma,
     * yields its first node.
     */
    static ColorTreeNode find(STApplet applet, String label) {
        for (java.util.Enumeration e = applet.treeData.nodes(); e.hasMoreElements();) {
            ColorTreeNode node = (ColorTreeNode) e.nextElement();
            if (label.equals(node.getLabel())) return node;
        }
        return null;
    }
}
