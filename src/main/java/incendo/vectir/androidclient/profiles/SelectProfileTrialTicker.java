/*
 * Counts down the try-free button on the full-version dialog by re-posting activity.retryTask
 * every second. The countdown stops once the dialog or button is missing or the dialog is hidden.
 */
package incendo.vectir.androidclient.profiles;

import android.widget.Button;

import incendo.vectir.androidclient.R;

final class SelectProfileTrialTicker implements Runnable {
    final SelectProfileActivity activity;

    SelectProfileTrialTicker(SelectProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        if (activity.fullVersionDialog != null && activity.fullVersionDialog.isShowing()) {
            Button btnTryFree = (Button)activity.fullVersionDialog.findViewById(R.id.btn_try_free);
            if (btnTryFree != null) {
                // Post-decrement: at state 2 the label shows "(2)" from 1 + 1, then "(1)". At 0
                // the button is enabled with a plain label, leaving the state at -1.
                if (activity.fullVersionState-- > 0) {
                    btnTryFree.setText(String.format("%s (%d)", activity.getText(R.string.try_free), activity.fullVersionState + 1));
                    activity.handler.postDelayed(activity.retryTask, 1000);
                } else {
                    btnTryFree.setText(activity.getText(R.string.try_free));
                    btnTryFree.setEnabled(true);
                }
            }
        }
    }
}
