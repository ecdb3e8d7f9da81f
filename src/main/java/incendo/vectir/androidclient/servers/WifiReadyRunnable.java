/*
 * SearchTimerTask builds this and posts it to the search activity's handler, so run happens on
 * that handler's thread once the timer has fired.
 */
package incendo.vectir.androidclient.servers;

/**
 * Closes the Wi-Fi dialog and, unless cancelled, starts the search.
 */
public final class WifiReadyRunnable implements Runnable {
   final ServerSearchActivity activity;

   public boolean cancelled;

   public WifiReadyRunnable(ServerSearchActivity activity) {
      this.activity = activity;
      this.cancelled = false;
   }

   @Override
   public final void run() {
      if(this.activity.wifiDialog != null) {
         this.activity.wifiDialog.dismiss();
      }

      // The dialog is dismissed even when cancelled; only the search start is skipped.
      if(!this.cancelled) {
         this.activity.startSearchIfReady();
      }
   }
}
