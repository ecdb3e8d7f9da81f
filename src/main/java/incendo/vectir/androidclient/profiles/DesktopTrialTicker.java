/*
 * Counts down the try-free button on the full-version dialog by re-posting
 * activity.trialCheckRunnable every second. The countdown stops as soon as the dialog is missing
 * or hidden, or the button is not found.
 */
package incendo.vectir.androidclient.profiles;

import android.widget.Button;

import incendo.vectir.androidclient.R;

final class DesktopTrialTicker implements Runnable {
    final DesktopProfileActivity activity;

    DesktopTrialTicker(DesktopProfileActivity activity){
        this.activity = activity;
    }
    @Override
    public final void run() {
        if (activity.fullVersionDialog != null && activity.fullVersionDialog.isShowing()) {

            Button btnTryFree = (Button)activity.fullVersionDialog.findViewById(R.id.btn_try_free);
            if (btnTryFree != null) {

                // Post-decrement: at state 3 the test reads 3 and the label shows "(3)" from 2 +
                // 1. It then counts (2) and (1), and at 0 the button is enabled with a plain
                // label, leaving the state at -1.
                if (activity.fullVersionDialogState-- <= 0) {
                    btnTryFree.setText(activity.context.getText(R.string.try_free));
                    btnTryFree.setEnabled(true);
                }
                else {
                    btnTryFree.setText(String.format("%s (%d)", activity.context.getText(R.string.try_free), activity.fullVersionDialogState + 1));
                    activity.handler.postDelayed(activity.trialCheckRunnable, 1000);
                }
            }
        }
    }
}
