/*
 * Runs on the manager's handler five seconds after a connect attempt starts and closes that
 * attempt's socket, which makes the blocking connect throw.
 */
package incendo.vectir.network.bluetooth;

final class ConnectTimeoutTask implements Runnable {
    final ConnectThread thread;

    ConnectTimeoutTask(ConnectThread connectThread) {
        this.thread = connectThread;
    }

    @Override
    public final void run() {
        try {
            this.thread.socket.close();
            this.thread.manager.log("Connect timeout");
        } catch (Exception e) {
        }
    }
}
