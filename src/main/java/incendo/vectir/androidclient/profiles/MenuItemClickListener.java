/*
 * Click handler bound to one ProfileMenu at construction; a click closes the activity's dialog
 * first and then opens that menu through openMenu.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

import incendo.vectir.androidclient.profiles.controls.ProfileMenu;

final class MenuItemClickListener implements android.view.View.OnClickListener {
    final ProfileActivity activity;
    final ProfileMenu menu;

    MenuItemClickListener(ProfileActivity activity, ProfileMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        activity.dialog.dismiss();
        activity.openMenu(menu);
    }
}
