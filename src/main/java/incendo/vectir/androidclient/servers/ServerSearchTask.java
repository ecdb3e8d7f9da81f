package incendo.vectir.androidclient.servers;

import android.os.AsyncTask;

import incendo.vectir.network.ServerListener;
import incendo.vectir.network.bluetooth.BluetoothManager;

/**
 * Starts server discovery off the UI thread; results go to the activity's serverListener, not to
 * the return value.
 */
final class ServerSearchTask extends AsyncTask {
   private ServerSearchTask(ServerSearchActivity activity) {
      this.activity = activity;
   }

   ServerSearchTask(ServerSearchActivity activity, byte marker) {
      this(activity);
   }

   final ServerSearchActivity activity;

   @Override
   protected final Object doInBackground(Object[] params) {
      // Which transports exist is recorded before either search starts, so the flags already
      // reflect this run.
      this.activity.hasNetwork = this.activity.networkClient != null;
      this.activity.hasBluetooth = this.activity.bluetoothManager != null;
      // Each transport is searched only if its client was created; neither, one or both may run.
      if(this.activity.networkClient != null) {
         this.activity.networkClient.search(this.activity.serverListener, this.activity.searchConfig.getSearchKey());
      }

      if(this.activity.bluetoothManager != null) {
         BluetoothManager manager = this.activity.bluetoothManager;
         ServerListener listener = this.activity.serverListener;
         this.activity.searchConfig.getSearchKey();
         manager.startDiscovery(listener, this.activity.context);
      }

      return "";
   }

   @Override
   protected final void onPostExecute(Object result) {}

   @Override
   protected final void onPreExecute() {}
}
