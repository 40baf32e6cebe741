import java.awt.Component;

/**
          Delayed redraw for an expensive operation.
          System.currentTimeMillis() is used to schedule redraws and cancel
          redraws that have been requested in quick succession, for example
          by intermediate keystrokes.
*/


public class DelayedRepaintThread extends Thread
{

	public DelayedRepaintThread(Component target)
	{
		pendingKey = null;
		repaintPending = false;
		displayX = 0;
		displayY = 0;
		pendingText = null;
		component = target;
		idle = true;
	}

	/**
	 * A request repeating the key of a repaint already done is dropped; a null key only cancels.
	 * The notify is skipped within 10 ms of the last cancel.
	 */
	public final synchronized void scheduleRepaint(Object key, String statusText, int line, int column, boolean yield)
	{
		yieldWhileBusy = yield;
		if(repaintPending && key != null && key.equals(pendingKey))
			return;
		repaintPending = false;
		idle = true;
		if(key == null)
			return;
		idle = false;
		pendingText = statusText;
		pendingX = line;
		pendingY = column;
		pendingKey = key;
		lastUpdateTime = System.currentTimeMillis();
		// Both values are in milliseconds, so a call 5 ms after cancel() leaves the worker waiting
		// until a later request.
		if(lastUpdateTime - lastResetTime > 10L)
			notify();
	}

	/**
	 * Each wakeup handles at most one request; a notify that arrives while the loop is busy is
	 * lost.
	 */
	public final void run()
	{
		while(true) 
		{
			synchronized(this)
			{
				try
				{
					wait();
				}
				catch(InterruptedException e) { }
			}
			// The settle window counts from wakeup, so yielding stops after 750 ms even if
			// requests keep coming.
			lastUpdateTime = System.currentTimeMillis();
			// wait up to 750 ms for the request to settle before repainting
			while(yieldWhileBusy && !isIdle() && System.currentTimeMillis() - lastUpdateTime <= 750L)
				Thread.yield();

			// A cancel or null-key request during the settle window suppresses the repaint.
			synchronized(this)
			{
				if(!isIdle()) 
				{
					displayX = pendingX;
					displayY = pendingY;
					repaintPending = true;
					component.repaint();
				}
			}
		}
	}

	public final synchronized boolean isIdle()
	{
		return idle;
	}

	public final synchronized void cancel()
	{
		lastResetTime = System.currentTimeMillis();
		repaintPending = false;
		idle = true;
	}

	private Component component;
	private int pendingX;
	private int pendingY;
	private Object pendingKey;
	private long lastUpdateTime;
	private long lastResetTime;
	public boolean repaintPending;
	public int displayX;
	public int displayY;
	public String pendingText;
	public boolean idle;
	public boolean yieldWhileBusy;
}
