/*
 * Reruns the applet's search on each text change, clearing the selection and redrawing the tree.
 */
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;

public class SearchTextListener
    implements TextListener
{

    public SearchTextListener(STApplet stapplet)
    {
        applet = stapplet;
    }

    public final void textValueChanged(TextEvent e)
    {
        // Cancels any pending delayed repaint before the search runs again.
        if(applet.repaintThread != null)
            applet.repaintThread.cancel();
        applet.graphCanvas.beginUpdate();
        applet.graphView.setSelection((Enumeration)null);
        // The query is stored lower-cased before collectMatches runs over the tree data.
        applet.searchText = applet.searchField.getText().toLowerCase();
        applet.statusText = null;
        applet.collectMatches(applet.treeData);
        applet.treePanel.canvas.requestRedraw();
    }

    private final STApplet applet;
}
