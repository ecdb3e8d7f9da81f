package incendo.vectir.androidclient.servers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer callbacks run on the timer's thread, so the dismissal is posted to the activity's handler.
 */
public final class SearchTimerTask extends TimerTask {
   final ServerSearchActivity activity;
   private final Timer timer;

   public SearchTimerTask(ServerSearchActivity activity, Timer timer) {
      this.activity = activity;
      this.timer = timer;
   }

   @Override
   public final void run() {
      // A fresh runnable is stored each time so the activity can flag the pending one as
      // cancelled.
      this.activity.wifiReady = new WifiReadyRunnable(this.activity);
      this.activity.handler.post(this.activity.wifiReady);
      // This is the timer's only task, so its thread is ended here.
      this.timer.cancel();
   }
}
