/*
 * One tick of a countdown on the dialog's try-free button, run only while the dialog is showing.
 */
package incendo.vectir.androidclient.profiles;

import android.widget.Button;

import incendo.vectir.androidclient.R;

final class TryFreeCountdown implements Runnable {
    final ProfileActivity activity;

    TryFreeCountdown(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.dialog != null && activity.dialog.isShowing()) {
            Button button = (Button) activity.dialog.findViewById(R.id.btn_try_free);
            if (button != null) {
                // Post-decrement: with dialogShown at 3 the test passes, the field becomes 2 and
                // the label reads (3); from 0 it drops to -1, the label resets and the button is
                // enabled.
                if (activity.dialogShown-- > 0) {
                    button.setText(String.format("%s (%d)", activity.context.getText(R.string.try_free), activity.dialogShown + 1));
                    // Posts closePanelTask a second later; once the dialog closes or the button is
                    // missing, this run posts nothing.
                    activity.handler.postDelayed(activity.closePanelTask, 1000L);
                }
                else {
                    button.setText(activity.context.getText(R.string.try_free));
                    button.setEnabled(true);
                }
            }
        }
    }
}
