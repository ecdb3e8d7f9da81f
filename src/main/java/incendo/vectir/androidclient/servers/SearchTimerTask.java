package incendo.vectir.androidclient.servers;

import java.util.TimerTask;

/**
 * Timer callbacks run on the timer's thread, so the dismissal is posted to the activity's handler.
 */
public final class SearchTimerTask extends TimerTask {
   final ServerSearchActivity activity;

   public SearchTimerTask(ServerSearchActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // A fresh runnable is stored each time so the activity can flag the pending one as
      // cancelled.
      this.activity.searchState = new DismissSearchRunnable(this.activity);
      this.activity.handler.post(this.activity.searchState);
   }
}
