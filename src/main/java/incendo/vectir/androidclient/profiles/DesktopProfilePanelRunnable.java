package incendo.vectir.androidclient.profiles;

public final class DesktopProfilePanelRunnable implements Runnable {
    final DesktopProfilePanel panel;

    public DesktopProfilePanelRunnable(DesktopProfilePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        // Runs a frame update on whichever thread runs this runnable.
        DesktopProfilePanel.notifyDesktopReady(panel);
    }
}
