/*
 * Media session callback that turns transport requests into notification updates and into events
 * broadcast through the service. Each handled request calls the superclass first, may then replace
 * the notification's action button, and ends by broadcasting an action name. Fast forward, rewind,
 * seek and rating only call the superclass.
 */
package incendo.vectir.androidclient.profiles;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Rating;
import android.media.session.MediaSession;

final class MediaSessionCallback extends MediaSession.Callback 
{
    final MediaPlayerService service;

    MediaSessionCallback(MediaPlayerService service)
    {
        this.service = service;
    }

    @Override
    public final void onFastForward() {
        super.onFastForward();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing always shows a Play button, whereas play, next and previous show Pause only when
        // the service's triggeredPlayPause flag is set.
        MediaPlayerService.showNotification(service, service.createAction(android.R.drawable.ic_media_play, "Play", "action_play"));
        service.broadcastEvent("action_pause");
    }

    @Override
    public final void onPlay() {
        super.onPlay();
        if (service.triggeredPlayPause) {
            MediaPlayerService.showNotification(service, service.createAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));
        }
        service.broadcastEvent("action_play");
    }

    @Override
    public final void onRewind() {
        super.onRewind();
    }

    @Override
    public final void onSeekTo(long pos) {
        super.onSeekTo(pos);
    }

    @Override
    public final void onSetRating(Rating rating) {
        super.onSetRating(rating);
    }

    @Override
    public final void onSkipToNext() {
        super.onSkipToNext();
        if (service.triggeredPlayPause) {
            MediaPlayerService.showNotification(service, service.createAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));
        }
        service.broadcastEvent("action_next");
    }

    @Override
    public final void onSkipToPrevious() {
        super.onSkipToPrevious();
        if (service.triggeredPlayPause) {
            MediaPlayerService.showNotification(service, service.createAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));
        }
        service.broadcastEvent("action_previous");
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stopping cancels notification id 1, stops the service through an explicit intent, and
        // broadcasts action_stop last, so listeners hear of it after the stop was requested.
        NotificationManager notificationManager = (NotificationManager) service.getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        Intent intent = new Intent(service.getApplicationContext(), MediaPlayerService.class);
        service.stopService(intent);
        service.broadcastEvent("action_stop");
    }
}
