/*
 * Carries one network reply for a panel; when run, it passes both to the static
 * DesktopProfilePanel.handleReply. The reply is therefore handled on whichever thread runs this
 * Runnable.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.network.Reply;

public final class DesktopProfilePanelRefreshRunnable implements Runnable {
    final DesktopProfilePanel panel;
    private Reply reply;

    public DesktopProfilePanelRefreshRunnable(DesktopProfilePanel panel, Reply reply) {
        this.panel = panel;
        this.reply = reply;
    }

    @Override
    public final void run() {
        DesktopProfilePanel.handleReply(panel, reply);
    }
}
