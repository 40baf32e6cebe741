/*
 * AWT panel hosting a ToolbarPanel for the applet's view, with a settable preferred size; it
 * paints nothing itself and forwards background and draw-enabled changes to the canvas.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class GraphPanel extends Panel
  {
  public Dimension preferredDimension;
  public ToolbarPanel canvas;


  public final Dimension preferredSize() { return preferredDimension; }

  public final void setPreferredDimension(Dimension preference)
    { preferredDimension=preference; }

  public final void setDrawEnabled(boolean flag) { canvas.drawEnabled=flag; }  /// ---------------------------------------------------------------------

  public final void setBackground(Color theColor) { super.setBackground(theColor); canvas.setBackground(theColor); }

  public final void paint(Graphics g) { }

  public final void resizeToFit()
    {
    // Mutates the Dimension passed to the constructor, adopting the current on-screen size as the
    // preference.
    preferredDimension.width=size().width;
    preferredDimension.height=size().height;
    validate();
    canvas.repaint();
    }

  public GraphPanel(STApplet applet,AnimatingGraphView view,Dimension geometry)
    {
    preferredDimension=geometry;
    addFocusListener(applet);

    canvas=new ToolbarPanel(applet,view);
    // Only in embedded layout is the canvas added, centered in a BorderLayout; otherwise it is
    // created but not placed in this panel.
    if (applet.embeddedLayout)
      {
      setLayout(new BorderLayout());

      add("Center",canvas);
      }
    }

  }
