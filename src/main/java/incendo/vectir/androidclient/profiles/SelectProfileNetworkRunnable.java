/*
 * Holds one network reply; when run, it passes the reply to the activity's handleReply, on
 * whichever thread runs this Runnable.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.network.Reply;

public final class SelectProfileNetworkRunnable implements Runnable {
    private Reply reply;
    final SelectProfileActivity activity;

    public SelectProfileNetworkRunnable(SelectProfileActivity activity, Reply reply) {
        this.activity = activity;
        this.reply = reply;
    }

    @Override
    public final void run() {
        activity.handleReply(reply);
    }
}
