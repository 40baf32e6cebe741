/*
 * Draws the tree view through its superclass and adds a row of toolbar buttons, a search field and
 * fixed hot areas on top of it. layoutButtons writes each button's position into parallel arrays,
 * and hitTest maps a pointer position to a button index or to a special code: 99, 999, 9999, or -1
 * for empty space. Presses on special codes open pages, releases run button actions, and moves
 * schedule tooltips on the applet's repaint thread, which paint and update then draw. Links open
 * through the browser window object when it can be obtained, and through the applet context
 * otherwise.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Toolbar panel class with tooltip support and image buttons.
 *
 */

public class ToolbarPanel extends HyperTreePanel
{
    private AnimatingGraphView graphView;
    public String statusText;
    /**
     * Parallel per-button geometry, indexed like the applet's button images; hitTest scans them in
     * index order.
     */
    public int itemX[];
    public int itemY[];
    public int itemHeight[];
    public int itemWidth[];
    public boolean drawEnabled;
    /**
     * Static, so the value is shared by every instance; mouseMoved writes it and mouseExited reads
     * it.
     */
    public static int lastMouseX = 0;
    public static int lastMouseY = 0;
    private STApplet applet;
    /**
     * Set when a press falls outside the ellipse inscribed in the view; while it is set, drags do
     * not reach the superclass.
     */
    public boolean pressedOutside;
    /**
     * Despite its use as a running value, it holds the x just past the last item placed by
     * layoutButtons.
     */
    public int layoutBottom;
    public String tooltipText;
    /**
     * Set by mouseDragged and cleared on the next release over empty space, after the current view
     * is recorded.
     */
    public boolean dragged;
    public boolean firstLayout;
    public Color tooltipColor;
    public Font tooltipFont;
    public JSObject window;
    public boolean liveConnect;
    /**
     * Set by openLinkFor; while it is false, a release over empty space moves focus to the search
     * field.
     */
    public boolean handled;

    public ToolbarPanel(STApplet treeapplet, AnimatingGraphView treecontroller)
    {
        super(treecontroller);
        statusText = new String();
        drawEnabled = true;
        pressedOutside = false;
        layoutBottom = 0;
        tooltipText = "";
        dragged = false;
        firstLayout = true;
        tooltipColor = new Color(255, 255, 150);
        tooltipFont = new Font("Helvetica", 0, 12);
        window = null;
        liveConnect = true;
        handled = false;
        setDelay(400);
        applet = treeapplet;
        graphView = treecontroller;
        setButtonMode(0);
        itemX = new int[applet.buttonImages.length];
        itemY = new int[applet.buttonImages.length];
        itemHeight = new int[applet.buttonImages.length];
        itemWidth = new int[applet.buttonImages.length];
        // Every button starts parked at (-30, -30); with a 19-pixel size it ends at -11, so no
        // point with non-negative coordinates hits it until layoutButtons runs.
        for(int i = 0; i < itemY.length; i++)
        {
            itemX[i] = -30;
            itemY[i] = -30;
        }

        for(int j = 0; j < itemHeight.length; j++)
        {
            itemHeight[j] = 19;
            itemWidth[j] = 19;
        }

        // Items 13 and 14, the back and forward buttons, take their widths from their images
        // instead of the default 19.
        itemWidth[13] = applet.buttonImages[13].getWidth(this);
        itemWidth[14] = applet.buttonImages[14].getWidth(this);
        try
        {
            // If the browser bridge classes or native code are missing, the errors below clear
            // liveConnect, and openWindow falls back to showUrl.
            window = JSObject.getWindow(applet);
        }
        catch(NoClassDefFoundError noclassdeffounderror)
        {
            liveConnect = false;
            System.out.println("This JVM doesn't support LiveConnect");
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror)
        {
            liveConnect = false;
            System.out.println("This JVM doesn't support LiveConnect: " + unsatisfiedlinkerror);
        }
        addFocusListener(applet);
    }

    /**
     * x starts at 5, and each enabled fixed-size button advances it by 26 (21 wide plus a gap of
     * 5). With only home and stretch enabled, home sits at 5, stretch at 31, and the back button
     * at 57. Every item shares the same y.
     */
    public final void layoutButtons()
    {
        int i = 5;
        int j = 5;
        // With a zero panel offset the bar sits at the bottom: a canvas 400 high with a 45-pixel
        // panel gives y = 400 + 45 - 26 = 419.
        if(STApplet.panelOffset == 0)
            j = (int)applet.graphCanvas.getHeight() + STApplet.panelHeight - 5 - 21;
        for(int k = 0; k < itemY.length; k++)
        {
            itemX[k] = -30;
            itemY[k] = j;
        }

        if(applet.homeButtonEnabled)
        {
            itemX[0] = i;
            layoutBottom = i = i + (21 + 5);
        }
        if(applet.stretchButtonEnabled)
        {
            itemX[1] = i;
            layoutBottom = i = i + (21 + 5);
        }
        if(applet.thumbnailButtonEnabled)
        {
            itemX[10] = i;
            // Indexes that share one x are alternate images for the same slot; hitTest returns the
            // lowest matching index, so the first index of each group wins.
            itemX[2] = itemX[10];
            layoutBottom = i = i + (21 + 5);
        }
        if(applet.layoutButtonEnabled)
        {
            itemX[3] = i;
            itemX[6] = itemX[3];
            itemX[7] = itemX[3];
            itemX[8] = itemX[3];
            itemX[9] = itemX[3];
            layoutBottom = i = i + (21 + 5);
        }
        if(applet.textSizeButtonEnabled)
        {
            itemX[4] = i;
            layoutBottom = i = i + (21 + 5);
        }
        if(applet.textModeButtonEnabled)
        {
            itemX[5] = i;
            itemX[11] = itemX[5];
            layoutBottom = i = i + (21 + 5);
            // The text-mode label is chosen from the canvas truncate mode only on the first
            // layout; later changes come from mouseReleased case 5.
            if(firstLayout)
            {
                if(applet.graphCanvas.getTruncateMode() == 1)
                {
                    applet.shortLabelIndex = 11;
                    applet.buttonLabels[5] = applet.toggleLongLabel;
                } else
                {
                    applet.shortLabelIndex = 5;
                    applet.buttonLabels[5] = applet.toggleShortLabel;
                }
                firstLayout = false;
            }
        }
        itemX[13] = i;
        layoutBottom = i += itemWidth[13] + 5;
        itemX[14] = i;
        layoutBottom = i += itemWidth[14] + 5;
        if(applet.searchButtonEnabled)
        {
            applet.searchField.setVisible(true);
            applet.textFieldX = i;
            // The field's y offset depends on the OS name string. On Sun and Linux the field's
            // text turns white when its colour matches the canvas fill colour.
            if(applet.osName.startsWith("Sun"))
            {
                applet.textFieldY = j - 3;
                applet.searchField.move(applet.textFieldX, applet.textFieldY);
                if(applet.graphCanvas.getFillColor().toString().equals(applet.searchField.getForeground().toString()))
                    applet.searchField.setForeground(Color.white);
            } else
            if(applet.osName.startsWith("Linux"))
            {
                applet.textFieldY = j - 4;
                applet.searchField.move(applet.textFieldX, applet.textFieldY);
                if(applet.graphCanvas.getFillColor().toString().equals(applet.searchField.getForeground().toString()))
                    applet.searchField.setForeground(Color.white);
            } else
            {
                applet.textFieldY = j + 2;
                applet.searchField.move(applet.textFieldX, applet.textFieldY);
            }
            // The find-next button (item 12) is placed so its right edge lands 124 past the
            // field's left edge. With the field at 150 and width 19, it sits at 255, layoutBottom
            // becomes 279 and statusX becomes 284.
            i += 124;
            i -= itemWidth[12];
            layoutBottom = itemX[12] = i;
            layoutBottom = i += itemWidth[12] + 5;
            applet.statusX = layoutBottom + 5;
            applet.statusY = j + 17;
        } else
        {
            applet.searchField.setVisible(false);
        }
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        // Unlike update, this does not check repaintThread for null.
        if(applet.repaintThread.repaintPending)
            drawTooltip(g);
    }

    public final void update(Graphics g)
    {
        if(!drawEnabled)
            return;
        super.update(g);
        if(applet.repaintThread != null && applet.repaintThread.repaintPending)
            drawTooltip(g);
    }

    /**
     * Lines are split on "&crlf". The box is the widest line plus 10 wide, and each row is the
     * font height plus 2 high. The box starts 20 below the pointer. It is shifted left to stay
     * inside the width, and moved above the pointer when its first row would pass the bottom edge.
     */
    private final void drawTooltip(Graphics g)
    {
        if(applet.repaintThread.pendingText == null || applet.repaintThread.pendingText.equals(""))
            return;
        g.setFont(tooltipFont);
        FontMetrics fontmetrics = g.getFontMetrics();
        Vector vector = splitLines(applet.repaintThread.pendingText, "&crlf");
        int width = 0;
        for(int k = 0; k < vector.size(); k++)
            if(fontmetrics.stringWidth((String)vector.elementAt(k)) > width)
                width = fontmetrics.stringWidth((String)vector.elementAt(k));

        int lineHeight = fontmetrics.getHeight();
        width += 10;
        lineHeight += 2;
        int x = applet.repaintThread.displayX;
        int y = applet.repaintThread.displayY + 20;
        Dimension dimension = getPreferredSize();
        if(x + width + 2 > dimension.width)
            x = Math.max(0, dimension.width - width - 2);
        if(y + lineHeight + 2 > dimension.height)
            y = Math.min(Math.max(lineHeight + 2, applet.repaintThread.displayY - lineHeight - 5), dimension.height - lineHeight - 2);
        g.setColor(tooltipColor);
        // When all rows would reach within 30 of the bottom, the box is anchored so its bottom
        // sits 30 above the edge. For example, a height of 400 with 3 rows of 16 puts its top at
        // 370 - 48 = 322.
        if(y + lineHeight * vector.size() - fontmetrics.getDescent() > dimension.height - 30)
        {
            g.fillRect(x + 1, (dimension.height - 30) - lineHeight * vector.size(), width, lineHeight * vector.size());
            g.setColor(Color.black);
            g.drawRect(x, (dimension.height - 30) - lineHeight * vector.size(), width, lineHeight * vector.size());
            for(int line = 0; line < vector.size(); line++)
                g.drawString((String)vector.elementAt(line), x + 5, (dimension.height - 30 - lineHeight * (vector.size() - line - 1)) - fontmetrics.getHeight() / 2 + 2);

        } else
        {
            g.fillRect(x + 1, y + 1, width, lineHeight * vector.size());
            g.setColor(Color.black);
            g.drawRect(x, y, width, lineHeight * vector.size());
            for(int line = 0; line < vector.size(); line++)
                g.drawString((String)vector.elementAt(line), x + 1 + 5, y + fontmetrics.getHeight() * (1 + line) + 1 - fontmetrics.getDescent());

        }
    }

    /**
     * Always returns at least one element: "a&crlfb" gives [a, b], "a&crlf" gives [a, ""], and ""
     * gives [""].
     */
    private static final Vector splitLines(String s, String separator)
    {
        Vector vector = new Vector();
        String rest = s;
        do
        {
            int i = rest.indexOf(separator);
            if(i != -1)
            {
                vector.addElement(rest.substring(0, i));
                rest = rest.substring(i + separator.length());
            } else
            {
                vector.addElement(rest);
                rest = "";
                return vector;
            }
        } while(true);
    }

    private final void openWindow(String s)
    {
        // Null or empty links are ignored silently.
        if(s == null || s.length() == 0)
            return;
        if(liveConnect)
        {
            String args[] = {
                s, applet.targetWindow
            };
            // The result of window.open is focused immediately, unless a blocked popup makes
            // jsobject null here.
            JSObject jsobject = (JSObject)window.call("open", args);
            if(jsobject != null)
                jsobject.call("focus", null);
        } else
        {
            showUrl(s);
        }
    }

    private final void showUrl(String s)
    {
        URL url;
        try
        {
            // A malformed link only shows a status message; a failure inside showDocument is also
            // reported instead of thrown.
            url = new URL(s);
        }
        catch(MalformedURLException malformedurlexception)
        {
            applet.showMessage(applet.resources.getString("invalid_url") + ": " + s);
            return;
        }
        try
        {
            applet.appletContext.showDocument(url, applet.targetWindow);
        }
        catch(Exception exception)
        {
            applet.showMessage(applet.resources.getString("load_url") + s);
            System.out.println("Error loading " + s + ": " + exception);
        }
    }

    public final void openLinkFor(TreeNode2 node)
    {
        String s = applet.resolveLink(node);
        openWindow(s);
        // Marks that a link was opened, so the following release over empty space leaves focus
        // alone.
        handled = true;
    }

    public final boolean loadLicense()
    {
        // True only while the applet has focus that it gained less than 300 ms ago.
        return applet.hasFocus && System.currentTimeMillis() - applet.focusGainedTime < 300L;
    }

    public final void mousePressed(MouseEvent mouseevent)
    {
        int i = mouseevent.getX();
        int j = mouseevent.getY();
        double halfWidth = ((GraphCanvas)graphView.getView()).getWidth() / 2D;
        double halfHeight = ((GraphCanvas)graphView.getView()).getHeight() / 2D;
        // Normalised ellipse test: the pointer is scaled so the view's ellipse becomes the unit
        // circle. In a 400x300 view, (0, 150) gives 1 + 0 = 1, which is not outside, while (0, 0)
        // gives 1 + 1 = 2, which is outside. Both y values are measured after subtracting
        // panelOffset.
        double distance = Math.pow((double)i / halfWidth - 1.0D, 2D) + Math.pow((double)(j - STApplet.panelOffset) / halfHeight - 1.0D, 2D);
        if(distance > 1.0D)
            pressedOutside = true;
        // Presses with modifier bit 4 (the right button) return here, after pressedOutside has
        // already been updated.
        if((mouseevent.getModifiers() & 4) != 0)
            return;
        int k = hitTest(i, j);
        switch(k)
        {
        case -1: 
            // A press over empty space soon after focus arrives is swallowed, and the flag it sets
            // makes mouseReleased ignore the matching release.
            if(loadLicense())
                applet.unusedFlagG = true;
            else
                super.mousePressed(mouseevent);
            return;

        case 9999: 
            try
            {
                applet.appletContext.showDocument(new URL("http://docs.example/help/app_created.html"), "new");
            }
            catch(MalformedURLException e) { }
            return;

        case 999: 
            try
            {
                applet.appletContext.showDocument(new URL("http://docs.example/help/app_vendor.html"), "new");
            }
            catch(MalformedURLException e) { }
            return;

        case 99: 
            try
            {
                // A help address that starts with "http" is used as is; any other value is
                // resolved against baseUrl.
                if(STApplet.helpUrl.startsWith("http"))
                    applet.appletContext.showDocument(new URL(STApplet.helpUrl), "new");
                else
                    applet.appletContext.showDocument(new URL(applet.baseUrl + STApplet.helpUrl), "new");
            }
            catch(MalformedURLException e) { }
            return;

        // Button presses do nothing here; their actions run in mouseReleased.
        default:
            return;
        }
    }

    public final void mouseExited(MouseEvent mouseevent)
    {
        // Uses the last position stored by mouseMoved, since the exit event comes after the
        // pointer has left. The search field rectangle is widened by 3 pixels on each side.
        if(applet.displayPanelShown && lastMouseY >= applet.textFieldY - 3 && lastMouseY <= applet.textFieldY + applet.textFieldHeight + 3 && lastMouseX > applet.textFieldX - 3 && lastMouseX <= applet.textFieldX + applet.textFieldWidth + 3)
        {
            int i = lastMouseX;
            int j = lastMouseY;
            if(STApplet.panelOffset != 0)
                j = 15;
            showCommand(99999, i, j, true);
        }
    }

    public final void mouseEntered(MouseEvent mouseevent)
    {
        // Entering the panel drops any tooltip still pending from before.
        applet.repaintThread.cancel();
    }

    public final void mouseReleased(MouseEvent mouseevent)
    {
        if((mouseevent.getModifiers() & 4) != 0)
            return;
        // Consumes the release that belongs to a press swallowed in mousePressed.
        if(applet.unusedFlagG)
        {
            applet.unusedFlagG = false;
            return;
        }
        int i = mouseevent.getX();
        int j = mouseevent.getY();
        int k = hitTest(i, j);
        switch(k)
        {
        case -1: 
            if(dragged)
            {
                // A finished drag over empty space becomes one history entry, which the back and
                // forward buttons then walk.
                graphView.recordCurrentView();
                dragged = false;
            }
            super.mouseReleased(mouseevent);
            pressedOutside = false;
            if(!handled)
                applet.searchField.requestFocus();
            break;
 
        case 0: 
            // Centres the first occurrence of the root at level 0 and keeps the current stretch.
            applet.graphView.placeAtLevel(applet.treeData.findFirstOccurrence(applet.treeData.getRoot()), applet.graphView.getStretch(), 0);
            break;

        case 1: 
            double shrunkScale = applet.graphView.getStretch();
            // Each shrink multiplies the stretch by 0.75, floored at getMinScale, so 2.0 becomes
            // 1.5.
            shrunkScale = Math.max(getMinScale(), shrunkScale * 0.75D);
            graphView.setStretch(shrunkScale);
            break;

        case 2: 
            if(!applet.graphCanvas.isThumbnailsEnabled())
            {
                applet.graphCanvas.setThumbnailsEnabled(true);
                applet.thumbnailOnIndex = 10;
                applet.buttonLabels[2] = applet.thumbnailOnLabel;
            } else
            {
                applet.graphCanvas.setThumbnailsEnabled(false);
                applet.thumbnailOnIndex = 2;
                applet.buttonLabels[2] = applet.thumbnailOffLabel;
            }
            showCommand(101, i, j, false);
            break;

        case 3: 
            // Cycles the layout style 0 → 3 → 1 → 4 → 2 → 0 and sets the matching button image 6,
            // 7, 8, 9 or 3. An unknown style is set back unchanged.
            int currentMode = graphView.getLayoutStyle();
            int nextMode = currentMode;
            switch(currentMode)
            {
            case 0:
                nextMode = 3;
                applet.layoutButtonIndex = 6;
                break;

            case 1:
                nextMode = 4;
                applet.layoutButtonIndex = 8;
                break;

            case 2:
                nextMode = 0;
                applet.layoutButtonIndex = 3;
                break;

            case 3:
                nextMode = 1;
                applet.layoutButtonIndex = 7;
                break;

            case 4:
                nextMode = 2;
                applet.layoutButtonIndex = 9;
                break;
            }
            graphView.setLayoutStyle(nextMode);
            break;

        case 6: 
            // Returned by hitTest for the upper part of the stretch button; it multiplies the
            // stretch by 1.5, capped at getMaxScale.
            double grownScale = applet.graphView.getStretch();
            grownScale = Math.min(getMaxScale(), grownScale * 1.5D);
            graphView.setStretch(grownScale);
            break;

        case 5: 
            // shortLabelIndex 11 switches to length 13 and index 5; any other value switches to
            // length 30 and index 11. Truncate mode 1 sets the truncate length, mode 2 sets the
            // wrap width, and other modes only swap the label.
            switch(applet.graphCanvas.getTruncateMode())
            {
            case 1:
                if(applet.shortLabelIndex == 11)
                {
                    applet.graphCanvas.setTruncateLength(13);
                    applet.shortLabelIndex = 5;
                    applet.buttonLabels[5] = applet.toggleShortLabel;
                } else
                {
                    applet.graphCanvas.setTruncateLength(30);
                    applet.shortLabelIndex = 11;
                    applet.buttonLabels[5] = applet.toggleLongLabel;
                }
                break;

            case 2:
                if(applet.shortLabelIndex == 11)
                {
                    applet.graphCanvas.setWrapChars(13);
                    applet.shortLabelIndex = 5;
                    applet.buttonLabels[5] = applet.toggleShortLabel;
                } else
                {
                    applet.graphCanvas.setWrapChars(30);
                    applet.shortLabelIndex = 11;
                    applet.buttonLabels[5] = applet.toggleLongLabel;
                }
                break;

            default:
                if(applet.shortLabelIndex == 11)
                {
                    applet.shortLabelIndex = 5;
                    applet.buttonLabels[5] = applet.toggleShortLabel;
                } else
                {
                    applet.shortLabelIndex = 11;
                    applet.buttonLabels[5] = applet.toggleLongLabel;
                }
                break;
            }
            showCommand(100, i, j, false);
            break;

        case 13:
            graphView.goBack();
            break;

        case 14:
            graphView.goForward();
            break;

        case 4:
            // Font size steps down by one, with a minimum of 4. Case 7, the upper part of the same
            // button, steps it up to a maximum of 50. The size is a static field on the applet.
            if(STApplet.defaultFontSize <= 4)
                break;
            STApplet.defaultFontSize--;
            setFont(new Font(getFont().getName(), getFont().getStyle(), STApplet.defaultFontSize));
            break;
           
        case 7:
            if(STApplet.defaultFontSize >= 50)
                break;
            STApplet.defaultFontSize++;
            setFont(new Font(getFont().getName(), getFont().getStyle(), STApplet.defaultFontSize));
            break;

        case 12:
            applet.findNext();
            applet.searchField.requestFocus();
            break;
        }
        // Runs after every case, including releases over empty space and on unmatched codes.
        pressedOutside = false;
        requestRedraw();
    }

    public final void mouseMoved(MouseEvent mouseevent)
    {
        int i = mouseevent.getX();
        int j = mouseevent.getY();
        lastMouseX = i;
        lastMouseY = j;
        int k = hitTest(i, j);
        // Over a button, the tooltip shows the button's label and no node lookup is done.
        if(k != -1)
        {
            showCommand(k, i, j, true);
            super.mouseMoved(mouseevent);
            return;
        }
        ColorTreeNode pickednode = (ColorTreeNode)findItemAt(i, j);
        // With no node under the pointer, the pending tooltip and status line are cleared. The
        // repaint is still scheduled below with a null node and empty text.
        if(pickednode == null)
        {
            applet.repaintThread.repaintPending = false;
            applet.repaintThread.idle = true;
            applet.showMessage(" ");
            tooltipText = "";
            repaint();
        }
        applet.repaintThread.scheduleRepaint(pickednode, textOf(pickednode), i, j, true);
        super.mouseMoved(mouseevent);
    }

    public final String textOf(ColorTreeNode pickednode)
    {
        if(pickednode == null)
            return "";
        // A node's text is preferred; its tooltip is used only when the text is null.
        String s = pickednode.getText();
        if(s == null)
            s = pickednode.getTooltip();
        return s;
    }

    public final void showCommand(int i, int j, int k, boolean flag)
    {
        String s = "";
        // A throwaway node carries the label, so the repaint thread can show a button tooltip the
        // same way it shows a node tooltip.
        ColorTreeNode pickednode = new ColorTreeNode(null, null, null, null);
        if(i == 12 || i == 999 || i == 9999 || i == 99 || i == 99999 || i == 101 || i == 100)
        {
            // Code 999 gets a label only when thumbnailAllowed is set; otherwise the text stays
            // empty.
            if(i == 12)
                s = applet.resources.getString("search_text");
            else
            if(applet.thumbnailAllowed && i == 999)
                s = "Acme Corp.";
            else
            if(i == 99)
                s = "Help";
            else
            if(i == 99999)
                s = "Find...";
            else
            if(i == 101)
                s = applet.buttonLabels[2];
            else
            if(i == 100)
                s = applet.buttonLabels[5];
            pickednode.setText(s);
            applet.showMessage(s);
        } else
        {
            pickednode.setText(applet.buttonLabels[i]);
            applet.showMessage(applet.buttonLabels[i]);
        }
        if(i == 6)
            i = 1;
        if(i == 7)
            i = 4;
        // Code 9999 shows a fixed status message and schedules no tooltip.
        if(i != 9999)
            applet.repaintThread.scheduleRepaint(pickednode, textOf(pickednode), j, k, flag);
        else
            applet.showMessage("Acme Tree Studio (TM)");
    }

    public final void mouseDragged(MouseEvent mouseevent)
    {
        if((mouseevent.getModifiers() & 4) != 0)
            return;
        applet.repaintThread.cancel();
        dragged = true;
        // The tree moves only when the drag began inside the view's ellipse.
        if(!pressedOutside)
            super.mouseDragged(mouseevent);
    }

    /**
     * Tries the exact node under the point first, then the nearest node on screen. The nearest
     * node is rejected if it is selected, or if the point lies outside a box of max(1, d × size /
     * 30) around its projection. With d = 0.3 and a width of 600, that box is 6 pixels wide.
     */
    private final TreeNode findItemAt(int i, int j)
    {
        TreeNode node = graphView.nodeAt(i, j - STApplet.panelOffset);
        if(node != null)
            return node;
        node = graphView.nodeAtScreen(i, j - STApplet.panelOffset);
        if(graphView.getView().isSelectedNode(node))
            return null;
        Point point = new Point();
        graphView.projectToScreen(node, point);
        double d = graphView.distanceOf(node);
        if(Math.max(1.0D, (d * (double)graphView.getView().getWidth()) / 30D) < (double)Math.abs(point.x - i) || Math.max(1.0D, (d * (double)graphView.getView().getHeight()) / 30D) < (double)Math.abs(point.y - j))
            return null;
        else
            return node;
    }

    /**
     * Returns the first matching index. Buttons 1 and 4 are split: their top 11 rows return 6 and
     * 7. With itemY at 419, y = 425 gives 6 and y = 430 gives 1.
     */
    private final int hitTest(int i, int j)
    {
        for(int k = 0; k < itemX.length; k++)
            if(i >= itemX[k] && j >= itemY[k] && i < itemX[k] + itemWidth[k] && j < itemY[k] + itemHeight[k])
            {
                if(k == 1)
                {
                    if(j <= itemY[k] + 10)
                        return 6;
                    return k;
                }
                if(k == 4)
                {
                    if(j <= itemY[k] + 10)
                        return 7;
                    return k;
                }
                return k;
            }

        // Fixed help and logo boxes are used only for the two panel geometries checked here. In
        // every other geometry the logo area is a diagonal region by the right edge: the pointer
        // is within logoWidth of the edge, and y is at least logoY plus that distance.
        if(STApplet.panelOffset == 0 && STApplet.panelHeight == 45 || STApplet.panelOffset == 45 && STApplet.panelHeight == 15)
        {
            if(applet.helpButtonEnabled && i >= STApplet.helpButtonX && i <= STApplet.helpButtonX + 21 && j >= STApplet.helpButtonY && j <= STApplet.helpButtonY + 21)
                return 99;
            if(applet.thumbnailAllowed && i >= STApplet.logoX && i <= STApplet.logoX + STApplet.logoWidth && j >= STApplet.logoY && j <= STApplet.logoY + STApplet.logoHeight)
                return 999;
        } else
        if(applet.thumbnailAllowed && (double)applet.graphCanvas.getWidth() - 5D - (double)i <= STApplet.logoWidth && j >= (double)STApplet.logoY + (double)applet.graphCanvas.getWidth() - 5D - (double)i)
            return 999;
        // Only the right half of the company area responds.
        if(applet.companyLogoAllowed && i >= STApplet.companyX + STApplet.companyWidth / 2 && i <= STApplet.companyX + STApplet.companyWidth && j >= STApplet.companyY && j <= STApplet.companyY + STApplet.companyHeight)
            return 9999;
        return -1;
    }
}
