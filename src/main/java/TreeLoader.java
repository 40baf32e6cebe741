import java.net.URL;

/**
 * Background thread that loads the tree data set and sets up the applet's view.
 *
 */

public class TreeLoader extends Thread
{
    /**
     * Loads the data set off the event thread and then fills in the applet's display and toolbar
     * state.
     */
    private STApplet applet;

    public TreeLoader(STApplet sTApplet)
    {
        applet = sTApplet;
    }

    public final void run()
    {
        try
        {
            // The data set name is appended directly to baseUrl, so baseUrl must already end with
            // a separator.
            URL url = new URL(applet.baseUrl + applet.datasetName);
            applet.showMessage(applet.resources.getString("loading_tree"));
            applet.treeLoader.load(url);
            applet.imageCache = applet.treeLoader.getImages();
            applet.setBackground(applet.options.getFillColor());
            // Style flags 7 and 8 are switched on for every loaded tree, before the rest of the
            // setup reads the options.
            applet.options.setStyleFlag(7, true);
            applet.options.setStyleFlag(8, true);
            if(!applet.options.getStyleFlag(0))
                applet.options.setBoxVisible(false);
            applet.defaultFontSize = applet.treePanel.canvas.getFont().getSize();
            applet.updateLayoutIndex();
        }
        catch(Exception ex)
        {
            applet.treePanel.canvas.setVisible(false);
            applet.paintBlocked = true;
            applet.errorMessage = applet.baseUrl + applet.datasetName + applet.resources.getString("bad_dataset");
            applet.nodeLayout = null;
        }
        if(!applet.paintBlocked)
        {
            // The thumbnail label defaults to on; an explicit parameter overrides style flag 3,
            // and any value other than "false" enables thumbnails.
            applet.buttonLabels[2] = applet.thumbnailOnLabel;
            if(applet.showThumbnailParam != null)
            {
                if(applet.showThumbnailParam.equalsIgnoreCase("false"))
                {
                    applet.options.setThumbnailsEnabled(false);
                    applet.thumbnailOnIndex = 2;
                    applet.buttonLabels[2] = applet.thumbnailOffLabel;
                } else
                {
                    applet.options.setThumbnailsEnabled(true);
                }
            } else
            if(!applet.options.getStyleFlag(3))
            {
                applet.options.setThumbnailsEnabled(false);
                applet.thumbnailOnIndex = 2;
                applet.buttonLabels[2] = applet.thumbnailOffLabel;
            } else
            {
                applet.options.setThumbnailsEnabled(true);
            }
            if(applet.embeddedLayout)
                applet.add("Center", applet.treePanel);
            else
                applet.add("Center", applet.treePanel.canvas);
            if(applet.options.getTruncateMode() == 1)
                applet.unusedCounter = applet.options.getTruncateLength();
            else
                applet.unusedCounter = applet.options.getWrapChars();
            // nodeLayout can be null here even when painting is allowed; the view setup below
            // needs it.
            if(applet.nodeLayout == null)
                return;
            applet.treeModel.setData(applet.nodeLayout);
            applet.backgroundDrawn = true;
            applet.treeModel.resetCenter();
            // Expansion is turned off while the view jumps to the start node and turned back on
            // afterwards.
            applet.treeModel.setRecording(false);
            applet.treeModel.placeAtLevel(applet.nodeLayout.findFirstDescendant(applet.loadingNode), applet.treeModel.getStretch(), 0);
            applet.treeModel.setRecording(true);
            applet.treePanel.canvas.repaint();
            if(applet.baseContentUrl.equals(""))
                applet.baseContentUrl = applet.treeLoader.getBaseContentUrl();
            // A single trailing slash is removed so later paths can be joined with their own
            // separator.
            if(applet.baseContentUrl.endsWith("/"))
                applet.baseContentUrl = applet.baseContentUrl.substring(0, applet.baseContentUrl.length() - 1);
        }
    }
}
