/*
 * Broadcast receiver that forwards every received intent unchanged to the activity's
 * handleMediaEvent and ignores the context argument, leaving all event handling to the activity.
 */
package incendo.vectir.androidclient.profiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ProfileBroadcastReceiver extends BroadcastReceiver 
{
    final ProfileActivity activity;

    ProfileBroadcastReceiver(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    { 
        activity.handleMediaEvent(intent);
    }   
}
