/*
 * Runs off the UI thread to load the data set named by baseUrl plus datasetName through mapLoader,
 * then configures the canvas from the loaded styles. Any exception hides the canvas, blocks
 * painting, stores an error message and drops treeData. When painting is not blocked, it sets the
 * thumbnail state, adds the panel or bare canvas to the centre, and notes the label length. If
 * tree data exists, it places the view on the loading node and normalises the content base
 * address.
 */
import java.net.URL;

/**
 * Background thread that loads the tree data set and sets up the applet's view.
 *
 */

public class TreeLoader extends Thread
{
    private STApplet applet;

    public TreeLoader(STApplet sTApplet)
    {
        applet = sTApplet;
    }

    public final void run()
    {
        try
        {
            URL url = new URL(applet.baseUrl + applet.datasetName);
            applet.showMessage(applet.resources.getString("loading_tree"));
            applet.mapLoader.load(url);
            applet.imageCache = applet.mapLoader.getImages();
            applet.setBackground(applet.graphCanvas.getFillColor());
            // Style flags 7 and 8 are switched on for every loaded tree, before the rest of the
            // setup reads them.
            applet.graphCanvas.setStyleFlag(7, true);
            applet.graphCanvas.setStyleFlag(8, true);
            // When style flag 0 is off, the box is hidden.
            if(!applet.graphCanvas.getStyleFlag(0))
                applet.graphCanvas.setBoxVisible(false);
            // The toolbar's font buttons step from this starting size.
            applet.defaultFontSize = applet.treePanel.canvas.getFont().getSize();
            applet.updateLayoutIndex();
        }
        catch(Exception ex)
        {
            applet.treePanel.canvas.setVisible(false);
            applet.paintBlocked = true;
            applet.errorMessage = applet.baseUrl + applet.datasetName + applet.resources.getString("bad_dataset");
            applet.treeData = null;
        }
        if(!applet.paintBlocked)
        {
            applet.buttonLabels[2] = applet.thumbnailOnLabel;
            // A parameter equal to "false" in any case turns thumbnails off, and any other
            // non-null value turns them on. Without the parameter, style flag 3 decides.
            if(applet.showThumbnailParam != null)
            {
                if(applet.showThumbnailParam.equalsIgnoreCase("false"))
                {
                    applet.graphCanvas.setThumbnailsEnabled(false);
                    applet.thumbnailOnIndex = 2;
                    applet.buttonLabels[2] = applet.thumbnailOffLabel;
                } else
                {
                    applet.graphCanvas.setThumbnailsEnabled(true);
                }
            } else
            if(!applet.graphCanvas.getStyleFlag(3))
            {
                applet.graphCanvas.setThumbnailsEnabled(false);
                applet.thumbnailOnIndex = 2;
                applet.buttonLabels[2] = applet.thumbnailOffLabel;
            } else
            {
                applet.graphCanvas.setThumbnailsEnabled(true);
            }
            if(applet.embeddedLayout)
                applet.add("Center", applet.treePanel);
            else
                applet.add("Center", applet.treePanel.canvas);
            // The length matching the truncate mode is copied; mode 1 uses the truncate length,
            // and every other mode uses the wrap width.
            if(applet.graphCanvas.getTruncateMode() == 1)
                applet.unusedCounter = applet.graphCanvas.getTruncateLength();
            else
                applet.unusedCounter = applet.graphCanvas.getWrapChars();
            // treeData can be null here even when painting is allowed; the view setup below
            // needs it.
            if(applet.treeData == null)
                return;
            applet.graphView.setData(applet.treeData);
            applet.backgroundDrawn = true;
            applet.graphView.resetCenter();
            // Recording is off during the first placement, so the initial view is not added to the
            // back and forward history.
            applet.graphView.setRecording(false);
            applet.graphView.placeAtLevel(applet.treeData.findFirstOccurrence(applet.loadingNode), applet.graphView.getStretch(), 0);
            applet.graphView.setRecording(true);
            applet.treePanel.canvas.repaint();
            // An empty base content address is taken from the loaded data set.
            if(applet.baseContentUrl.equals(""))
                applet.baseContentUrl = applet.mapLoader.getBaseContentUrl();
            // Only one trailing slash is removed: "a/b/" becomes "a/b".
            if(applet.baseContentUrl.endsWith("/"))
                applet.baseContentUrl = applet.baseContentUrl.substring(0, applet.baseContentUrl.length() - 1);
        }
    }
}
