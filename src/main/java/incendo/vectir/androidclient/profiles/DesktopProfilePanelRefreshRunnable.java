package incendo.vectir.androidclient.profiles;

import incendo.vectir.network.Reply;

public final class DesktopProfilePanelRefreshRunnable implements Runnable {
    final DesktopProfilePanel panel;
    private Reply request;

    public DesktopProfilePanelRefreshRunnable(DesktopProfilePanel panel, Reply request) {
        this.panel = panel;
        this.request = request;
    }

    @Override
    public final void run() {
        // Defers reply handling to the panel on the thread that runs this.
        DesktopProfilePanel.handleReply(panel, request);
    }
}
