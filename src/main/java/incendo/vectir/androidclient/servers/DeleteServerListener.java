/*
 * On confirming the delete dialog, removes the activity's selected server from settings, drops the
 * profiles stored for its device UUID, then reloads the server list. It relies on selectedServer
 * still being the server named in the dialog.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

import incendo.vectir.androidclient.profiles.ProfileCache;
import incendo.vectir.androidclient.settings.SettingsStorage;

final class DeleteServerListener implements DialogInterface.OnClickListener {
    final ServersActivity activity;

    DeleteServerListener(ServersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
            SettingsStorage.removeServer(activity.selectedServer.deviceUuid,
                    activity);
            new ProfileCache(activity).removeProfilesFor(
                    activity.selectedServer.deviceUuid);
            activity.reloadServers();
    }
}
