/*
 * Layers a navigation history over the hyperbolic layout: each of the three placement calls first
 * logs a state while recording is on, then defers to the superclass for the actual placement.
 * placeAtLevel logs -1,-1 for the coordinates and placeAtPoint logs a null node. Back, forward and
 * recordCurrentView go straight to the history whatever the flag says.
 */
import java.applet.Applet;

public class AnimatingGraphView extends HyperTree
  {

  private NavigationHistory history;
  /**
   * Starts on, so placements are logged from construction onward.
   */
  private boolean recording=true;

  public AnimatingGraphView(ViewListener go,TreeModel tm,GraphCanvas canvas,Applet client,String[] settings) throws TreeException
    {
    super(go,tm,canvas,client,settings);
    history=new NavigationHistory(this);
    }

  public final int placeElement(TreeNode node,int xval,int yval,double maxNorm,int siblingID)
    {
    if (recording) history.addState(node,xval,yval,maxNorm);
    return super.placeElement(node,xval,yval,maxNorm,siblingID);
    }

  public final int placeAtLevel(TreeNode node,double maxNorm,int index)
    {
    if (recording) history.addState(node,-1,-1,maxNorm);
    return super.placeAtLevel(node,maxNorm,index);
    }

  public final int placeAtPoint(int xval,int yval,double maxNorm,int index)
    {
    if (recording) history.addState(null,xval,yval,maxNorm);
    return super.placeAtPoint(xval,yval,maxNorm,index);
    }

  /**
   * Only stops recording. goBack and goForward still move through the history.
   */
  public final void setRecording(boolean flag) { recording=flag; }

  public final void recordCurrentView() { history.recordCurrentView(); }

  public final boolean canGoForward() { return history.canGoForward(); }
  public final boolean canGoBack() { return history.canGoBack(); }
  public final void goBack() { history.goBack(); }
  public final void goForward() { history.goForward(); }

  }
