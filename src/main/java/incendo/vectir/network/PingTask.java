package incendo.vectir.network;

import java.util.TimerTask;

 /**
  * Timer task that pings only when no reply is awaited and no write is in progress.
  */
 final class PingTask extends TimerTask {
	
	RemoteDesktopClient host;
	
	
	PingTask(RemoteDesktopClient host)
	{
		
		this.host = host;
	}
	
	@Override
	public final void run()
	{
		
		
		boolean ready = !this.host.awaitingReply && !this.host.writeInProgress;
		
		// Pings only when idle; the flag is cleared when busy or when the ping succeeds.
		if(!ready || this.host.sendPing())
		{
			
			this.host.awaitingReply = false;
			
		}
		
	}
	
	
}
