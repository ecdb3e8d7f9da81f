package incendo.vectir.androidclient.servers;

/**
 * Shows the server search dialog when run
 */
public final class SearchDialogRunnable implements Runnable {
    final ServerSearchActivity activity;

    public SearchDialogRunnable(ServerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.onSearchFinished();
    }
}
