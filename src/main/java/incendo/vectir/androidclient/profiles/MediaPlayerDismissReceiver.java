/*
 * Broadcast receiver that forwards one intent action, MediaPlayerService's INTENT_DISMISSED
 * string, to the service as the event action_dismissed. Intents with any other action, or no
 * action, are ignored.
 */
package incendo.vectir.androidclient.profiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaPlayerDismissReceiver extends BroadcastReceiver {
    final MediaPlayerService service;
    MediaPlayerDismissReceiver(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("incendo.vectir.androidclient.profiles.MediaPlayerService.INTENT_DISMISSED".equals(action)){
            service.broadcastEvent("action_dismissed");
        }
    }
}
