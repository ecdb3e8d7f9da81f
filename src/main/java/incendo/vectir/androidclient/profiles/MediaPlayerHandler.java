/*
 * Handler that reads an event name and an optional text from each message's data bundle and
 * applies them to the media service. Play and pause swap the notification's action button, title
 * and artist update the shown text, and close releases the session.
 */
package incendo.vectir.androidclient.profiles;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class MediaPlayerHandler extends Handler 
{
	final MediaPlayerService service;

	MediaPlayerHandler(MediaPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message)
	{
		Bundle data = message.getData();
		// Missing keys become empty strings because switching on a null String throws; an empty
		// event falls to the default branch.
		String event = data.getString("MEDIA_PLAYER_ACTION_EVENT") != null ? data.getString("MEDIA_PLAYER_ACTION_EVENT") : "";
		String extra = data.getString("MEDIA_PLAYER_EXTRA_INFO") != null ? data.getString("MEDIA_PLAYER_EXTRA_INFO") : "";
		switch (event) 
		{
		case "action_play":
			// The notification action is rebuilt only on Lollipop (API 21) or later; on older
			// versions play and pause have no effect here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{
				MediaPlayerService.showNotification(service, service.createAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));
			}
			break;
			
		case "action_pause":
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
				MediaPlayerService.showNotification(service, service.createAction(android.R.drawable.ic_media_play, "Play", "action_play"));
			break;
		case "action_set_title":
			MediaPlayerService.updateTitle(service, extra);
			break;
		case "action_set_artist":
			MediaPlayerService.updateText(service, extra);
			break;
		case "action_close":
			service.releaseSession();
			break;
		default:
			super.handleMessage(message);
		}
	}
}
