/*
 * Stand-in for the browser that hosts the applet; it does the browser's part and no more. A local
 * folder is the code base and the document base; the applet's parameters come from the file
 * applet.properties in it (code, width and height name the applet and its size) and from
 * name=value arguments. Status lines and the documents the applet asks to show are printed.
 * Usage: java --limit-modules=java.desktop -cp target/classes AppletHost FOLDER [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class AppletHost extends Frame implements AppletStub, AppletContext {
    public final Applet applet;
    private final URL base;
    private final Properties parameters;
    private final Label statusBar = new Label(" ");
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();

    public AppletHost(File folder, Properties parameters) throws Exception {
        super("Applet host: " + folder);
        this.base = folder.getAbsoluteFile().toURI().toURL();
        this.parameters = parameters;
        // Without a code parameter, STApplet is loaded, and width and height fall back to 600 and
        // 400; a browser takes all three from the applet tag, which requires them.
        applet = (Applet) Class.forName(parameters.getProperty("code", "STApplet")).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        Dimension size = new Dimension(Integer.parseInt(parameters.getProperty("width", "600")),
                                       Integer.parseInt(parameters.getProperty("height", "400")));
        applet.setPreferredSize(size);
        applet.setSize(size);
        add("Center", applet);
        add("South", statusBar);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** Lays the page out and runs the applet as a browser does. */
    public final void open() {
        applet.init();
        pack();
        setVisible(true);
        applet.start();
    }

    public final void close() {
        applet.stop();
        applet.destroy();
        dispose();
    }

    public static Properties readParameters(File folder, String[] args) throws IOException {
        Properties parameters = new Properties();
        File file = new File(folder, "applet.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                parameters.load(in);
            }
        }
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0)
                parameters.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
        }
        return parameters;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".");
        String[] rest = args.length > 0 ? java.util.Arrays.copyOfRange(args, 1, args.length) : args;
        final AppletHost host = new AppletHost(folder, readParameters(folder, rest));
        host.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
        host.open();
    }

    // AppletStub
    public boolean isActive() { return isVisible(); }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    /**
     * Names are matched with their exact case here, unlike Applet.getParameter, whose names are
     * case-insensitive, so a name must be spelled as in applet.properties or the name=value
     * argument.
     */
    public String getParameter(String name) { return parameters.getProperty(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        pack();
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return name.equals(parameters.getProperty("name")) ? applet : null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " in " + target);
    }
    public void showStatus(String status) {
        System.out.println("status: " + status);
        statusBar.setText(status);
    }
    public void setStream(String key, InputStream stream) { streams.put(key, stream); }
    public InputStream getStream(String key) { return streams.get(key); }
    public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
}
