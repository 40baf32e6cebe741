import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Listener that stores the action command as search text and runs the search.

public class CommandListener implements ActionListener {
    private final STApplet applet;
    public CommandListener(STApplet applet) {
              this.applet = applet;
          }

    /**
     * The command string becomes the new search text, and any running repaint is cancelled before
     * the search runs.
     */
    public final void actionPerformed(ActionEvent e) {
	// Called when a command button is clicked.
	applet.searchText = e.getActionCommand();

        // Null when no repaint is running, so cancel only when one exists.
        if (applet.repaintThread != null) {
            applet.repaintThread.cancel();
        }

        // Make the search.
        applet.findNext();

        // Repaint everything.
        applet.treePanel.canvas.requestRedraw();
    }
}
