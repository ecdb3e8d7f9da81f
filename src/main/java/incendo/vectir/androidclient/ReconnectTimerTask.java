package incendo.vectir.androidclient;

import java.util.TimerTask;

public final class ReconnectTimerTask extends TimerTask {
	final VectirPowerActivity activity;
	
	public ReconnectTimerTask(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
        activity.mainHandler.post(new PowerDismissRunnable(activity));
	}
}
