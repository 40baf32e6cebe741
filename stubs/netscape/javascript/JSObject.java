/*
 * Stand-in for the browser's LiveConnect bridge. No browser runs here, so there is no JavaScript
 * window to reach: getWindow fails as it does in a Java runtime without the browser's plug-in, and
 * the applet falls back to AppletContext.showDocument.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
    public abstract Object call(String methodName, Object[] args);

    public static JSObject getWindow(Applet applet) {
        // Always throws here, unlike a browser, which returns the page's window.
        throw new UnsatisfiedLinkError("LiveConnect is not available in this host");
    }
}
