/*
 * Background loop that sleeps for the frame delay, locks the surface canvas, and draws whichever
 * of the two panels it was built with. setRunning(true) must be called before start, or run exits
 * at once.
 */
package incendo.vectir.androidclient.profiles;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public final class ProfileRenderThread extends Thread {
	private SurfaceHolder holder;
    private ProfilePanel panel;
	private DesktopProfilePanel desktopPanel;
	private boolean running = false;
	private boolean scrolling;
	private int frameDelay;
    public static int fastFrameDelay = 2;
	public static int slowFrameDelay = 400;
	
	public ProfileRenderThread(SurfaceHolder holder, DesktopProfilePanel drawPanel) 
	{ 
		this.frameDelay = 100;
		this.holder = holder;
        this.desktopPanel = drawPanel;
    }
    
    public ProfileRenderThread(SurfaceHolder holder, ProfilePanel drawPanel) 
    {
        this.frameDelay = 400;
        this.holder = holder;
        this.panel = drawPanel;
    }
   

	public final void setRunning(boolean run) { running = run; }
	
	public final boolean isScrolling() { return scrolling; }
	
	public final void setScrolling(boolean scroll)
	{
		scrolling = scroll;
		if (scroll) 
		{	
			this.frameDelay = fastFrameDelay;
			// Interrupting cuts the current slow sleep short so the fast rate takes effect at
			// once; the catch below absorbs the interruption.
			interrupt();	
		}
		else {
			frameDelay = slowFrameDelay;
		}
		
	}

	@Override
	public final void run() 
	{
		while (running) 
		{
			try 
			{
				sleep(frameDelay);
			}
			catch (Exception ex) {}
			Canvas c = null;
	        try 
			{
	            // Drawing runs under the holder's lock, and the canvas is posted in finally so it
	            // is released even if onDraw throws; a null canvas skips drawing.
	            c = holder.lockCanvas(null);
	            synchronized (holder) 
	            {
	            	if (panel != null && c != null) panel.onDraw(c);
	            	else if (desktopPanel != null && c != null) desktopPanel.onDraw(c);
	            }
	        } 
	        finally 
	        {
	             if (c != null) 
	            	 holder.unlockCanvasAndPost(c);
	        }
		}
    }
}
