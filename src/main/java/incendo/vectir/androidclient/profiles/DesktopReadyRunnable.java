package incendo.vectir.androidclient.profiles;

public final class DesktopReadyRunnable implements Runnable {
    final DesktopProfilePanel panel;

    public DesktopReadyRunnable(DesktopProfilePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        // Reports the desktop ready on whichever thread runs this runnable.
        DesktopProfilePanel.notifyDesktopReady(panel);
    }
}
