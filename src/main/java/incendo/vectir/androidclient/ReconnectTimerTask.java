package incendo.vectir.androidclient;

import java.util.Timer;
import java.util.TimerTask;

public final class ReconnectTimerTask extends TimerTask {
	final VectirPowerActivity activity;
	private final Timer timer;
	
	public ReconnectTimerTask(VectirPowerActivity activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}
	
	public final void run() {
        activity.mainHandler.post(new PowerDismissRunnable(activity));
        // This is the timer's only task, so its thread is ended here.
        timer.cancel();
	}
}
