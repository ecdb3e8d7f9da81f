package incendo.vectir.androidclient.servers;

import incendo.vectir.network.model.DeviceInfo;

/**
 * Lets a found server be posted to the activity's handler and added to the found list there.
 */
public final class FoundServerRunnable implements Runnable {
   public FoundServerRunnable(ServerSearchActivity activity, DeviceInfo deviceInfo) {
      this.activity = activity;
      this.server = deviceInfo;
   }

   final ServerSearchActivity activity;

   private DeviceInfo server;

   @Override
   public final void run() {
      // The device captured at construction is used; later changes to the activity do not affect
      // it.
      this.activity.addFoundServer(this.server);
   }
}
