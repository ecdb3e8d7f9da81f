package incendo.vectir.androidclient.servers;

import incendo.vectir.network.model.DeviceInfo;

/**
 * Lets a connection to one chosen device be posted and run later, for example from a handler.
 */
public final class ServerConnectRunnable implements Runnable {
   public ServerConnectRunnable(ServerSearchActivity activity, DeviceInfo deviceInfo) {
      this.activity = activity;
      this.connection = deviceInfo;
   }

   final ServerSearchActivity activity;

   private DeviceInfo connection;

   @Override
   public final void run() {
      // The device captured at construction is used; later changes to the activity do not affect
      // it.
      this.activity.addFoundServer(this.connection);
   }
}
