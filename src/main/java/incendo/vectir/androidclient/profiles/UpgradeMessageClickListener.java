/*
 * Dialog button handler that records in the activity's preferences that the upgrade message was
 * shown. Whichever button is pressed, it sets upgrade_v3_4_message_displayed to true with a
 * synchronous commit.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class UpgradeMessageClickListener implements DialogInterface.OnClickListener {
    final SelectProfileActivity activity;

    UpgradeMessageClickListener(SelectProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("upgrade_v3_4_message_displayed", true);
        editor.commit();
    }
}
