package incendo.vectir.androidclient.servers;

import android.os.AsyncTask;

import incendo.vectir.network.model.ServerType;

/**
 * Starts server discovery off the UI thread; results go to the activity's searchListener, not to
 * the return value.
 */
final class ServerSearchTask extends AsyncTask {
   ServerSearchTask(ServerSearchActivity activity) {
      this.activity = activity;
   }

   final ServerSearchActivity activity;

   @Override
   protected final Object doInBackground(Object[] params) {
      // Which transports exist is recorded before either search starts, so the flags already
      // reflect this run.
      this.activity.wifiSearching = this.activity.wifiScanner != null;
      this.activity.btSearching = this.activity.btManager != null;
      // With nothing to search (Bluetooth alone asked on a device without it) the search ends at once.
      if(!this.activity.wifiSearching && !this.activity.btSearching) {
         this.activity.onSearchFinished(ServerType.BLUETOOTH);
      }
      // Each transport is searched only if its client was created; neither, one or both may run.
      if(this.activity.wifiScanner != null) {
         this.activity.wifiScanner.attach(this.activity.searchListener, this.activity.app.getVersionName());
      }

      if(this.activity.btManager != null) {
         this.activity.btManager.startDiscovery(this.activity.searchListener, this.activity.activity);
      }

      return "";
   }

   @Override
   protected final void onPostExecute(Object result) {}

   @Override
   protected final void onPreExecute() {}
}
