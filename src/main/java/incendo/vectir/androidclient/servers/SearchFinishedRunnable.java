package incendo.vectir.androidclient.servers;

/**
 * Ends the search when run: closes the progress dialog and reports when nothing was found
 */
public final class SearchFinishedRunnable implements Runnable {
    final ServerSearchActivity activity;

    public SearchFinishedRunnable(ServerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.onSearchFinished();
    }
}
