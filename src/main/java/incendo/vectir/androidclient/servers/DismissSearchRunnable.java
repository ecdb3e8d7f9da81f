package incendo.vectir.androidclient.servers;

/**
 * Closes the search dialog and, unless cancelled, ends the search.
 */
public final class DismissSearchRunnable implements Runnable {
   final ServerSearchActivity activity;

   public boolean cancelled;

   public DismissSearchRunnable(ServerSearchActivity activity) {
      this.activity = activity;
      this.cancelled = false;
   }

   @Override
   public final void run() {
      // The dialog is dismissed even when cancelled; only finishing the search is skipped.
      if(this.activity.searchDialog != null) {
         this.activity.searchDialog.dismiss();
      }

      if(!this.cancelled) {
         this.activity.finishSearch();
      }
   }
}
