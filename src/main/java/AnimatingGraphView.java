import java.applet.Applet;

/**
 * While enabled, each placement call records a state in NavigationHistory before delegating.
 */
public class AnimatingGraphView extends HyperTree
  {

  private NavigationHistory animator;
  private boolean animating=true;

  public AnimatingGraphView(ViewListener go,TreeModel tm,GraphCanvas canvas,Applet client,String[] settings) throws TreeException
    {
    super(go,tm,canvas,client,settings);
    animator=new NavigationHistory(this);
    }

  public final int placeElement(TreeNode node,int xval,int yval,double maxNorm,int siblingID)
    {
    if (animating) animator.addState(node,xval,yval,maxNorm);
    return super.placeElement(node,xval,yval,maxNorm,siblingID);
    }

  public final int placeAtLevel(TreeNode node,double maxNorm,int index)
    {
    // -1,-1 records that no screen point was given.
    if (animating) animator.addState(node,-1,-1,maxNorm);
    return super.placeAtLevel(node,maxNorm,index);
    }

  public final int placeAtPoint(int xval,int yval,double maxNorm,int index)
    {
    // A null node records a placement by point alone.
    if (animating) animator.addState(null,xval,yval,maxNorm);
    return super.placeAtPoint(xval,yval,maxNorm,index);
    }

  /**
   * Only stops recording. The start and finish calls still move through the history.
   */
  public final void setAnimationEnabled(boolean flag) { animating=flag; }

  public final void stopAnimation() { animator.recordCurrentView(); }

  /**
   * Settled means the history can go forward; animating means it can go back.
   */
  public final boolean isSettled() { return animator.canGoForward(); }
  public final boolean isAnimating() { return animator.canGoBack(); }
  public final void startAnimation() { animator.goBack(); }
  public final void finishAnimation() { animator.goForward(); }

  }
