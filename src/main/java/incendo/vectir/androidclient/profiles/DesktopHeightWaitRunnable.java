/*
 * Waits briefly for the keyboard grid to get a nonzero height, then sets the panel's Y offset to
 * that height.
 */
package incendo.vectir.androidclient.profiles;

final class DesktopHeightWaitRunnable implements Runnable {
    final DesktopProfileActivity activity;

    DesktopHeightWaitRunnable(DesktopProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int tries = 0;
        while (activity.keyboardGrid.getHeight() == 0){
            tries++;
            // With a zero height, the first pass sleeps 100 ms and the second pass breaks. So
            // there is at most one sleep, and the offset can still be set to 0.
            if (tries > 1)
                break;
            try{
                Thread.sleep(100);
            } catch(Exception ex) {
            }
        }
        activity.panel.setYOffset(activity.keyboardGrid.getHeight());
    }
}
