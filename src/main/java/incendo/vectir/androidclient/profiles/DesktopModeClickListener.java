/*
 * Dialog button handler that saves a desktop mode choice taken from a radio button and restarts
 * the desktop if the choice changed. It compares the button's checked state now with the state
 * captured at construction. When they differ, it writes pref_desktop_mode, stops the desktop,
 * removes the panel as a connection listener and attaches the panel again.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.RadioButton;

final class DesktopModeClickListener implements android.content.DialogInterface.OnClickListener {
    final DesktopProfileActivity activity;
    final RadioButton button;
    final boolean checked;
    final Boolean enableFade;

    DesktopModeClickListener(DesktopProfileActivity activity, RadioButton button, boolean checked, Boolean enableFade){
        this.activity = activity;
        this.button = button;
        this.checked = checked;
        this.enableFade = enableFade;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If the checked state matches the one recorded at construction, nothing is saved or
        // restarted.
        boolean changed = button.isChecked() != checked;
        if (changed) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            // Checked stores mode "0". Unchecked stores mode "1", and also turns on menu button
            // fading when enableFade is true.
            if (button.isChecked()) {
                editor.putString("pref_desktop_mode", "0");
            }
            else {
                if (enableFade) {
                    editor.putBoolean("pref_desktop_menubutton_fade", true);
                }
                editor.putString("pref_desktop_mode", "1");
            }
            // commit writes synchronously, so the new mode is stored before the panel is
            // reattached below.
            editor.commit();

            activity.connection.stopDesktop();
            // The panel is removed as a listener before attachPanel runs, so the reattached panel
            // starts from a stopped desktop.
            activity.connection.removeListener(activity.panel);
            activity.attachPanel();
        }
    }

}
