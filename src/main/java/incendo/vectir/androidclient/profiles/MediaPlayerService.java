/*
 * Shows a media-style notification whose buttons control a MediaSession, and passes each button
 * tap back to that session. Each start command on Lollipop or later builds a new session and
 * controller, registers the dismiss receiver and passes the intent to handleIntent. handleIntent
 * rebuilds the action list from command-type codes, decodes the profile icon and forwards any
 * button action to the controller's transport controls. The notification is posted under id 1 and
 * kept in notificationBuilder, so updateTitle and updateText can change it in place once it has
 * been built. Bound clients reach the service through messenger, which is backed by a
 * MediaPlayerHandler.
 */
package incendo.vectir.androidclient.profiles;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import incendo.utility.ShortcutHelper;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuParser;

import java.util.ArrayList;

public class MediaPlayerService extends Service {

    /**
     * Listens for the broadcast set as the notification's delete intent; it is created in the
     * constructor so the same instance can be registered and later unregistered.
     */
    private final BroadcastReceiver dismissReceiver;
    /**
     * Holds action strings such as "action_next"; play and pause are always added as a pair, so
     * the pair stands for one play/pause button.
     */
    private ArrayList actions;
    private MediaController mediaController;
    private MediaSession mediaSession;
    private Bitmap largeIcon;
    private boolean playing;
    private boolean receiverRegistered;
    /**
     * Read from the "TriggeredPlayPauseButton" extra only when the intent carries it, so otherwise
     * the previous value is kept.
     */
    boolean triggeredPlayPause;
    String text;
    String title;
    /**
     * Null until updateNotification runs on Lollipop or later; updateTitle and updateText do
     * nothing while it is null.
     */
    Notification.Builder notificationBuilder;

    final Messenger messenger;

    public MediaPlayerService() {
        super();
        actions = new ArrayList();
        dismissReceiver = new MediaPlayerDismissReceiver(this);
        messenger = new Messenger(new MediaPlayerHandler(this));
    }

    /**
     * Tapping the action restarts this service with the given action string, which onStartCommand
     * passes to handleIntent for dispatch to the transport controls.
     */
    final Notification.Action createAction(int icon, String title, String action) {
        Intent mediaButtonIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
        mediaButtonIntent.setAction(action);
        // Every action uses request code 1, but the intents differ by action, so each button keeps
        // its own PendingIntent.
        PendingIntent intent = PendingIntent.getService(getApplicationContext(), 1, mediaButtonIntent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new Notification.Action.Builder(icon, title, intent).build();
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the whole notification from the stored title, text, icon and action list and posts
     * it under id 1, replacing any earlier one.
     */
    @SuppressWarnings("deprecation")
    private void updateNotification(Notification.Action playPause) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            NotificationManager notificationManager;

            // Swiping the notification away sends this broadcast, which dismissReceiver listens
            // for.
            Intent dismissIntent = new Intent("incendo.vectir.androidclient.profiles.MediaPlayerService.INTENT_DISMISSED");
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, dismissIntent, 0);

            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher).setDeleteIntent(dismissPendingIntent)
                    .setStyle(mediaStyle);

            if (title != null)
                notificationBuilder.setContentTitle(title);

            if (text != null)
                notificationBuilder.setContentText(text);

            // The icon is passed through ShortcutHelper.makeIcon at its own width before use as
            // the large icon.
            if (largeIcon != null) {
                ShortcutHelper shortcutHelper = new ShortcutHelper(this);
                Bitmap largerBorderedBitmap = shortcutHelper.makeIcon(largeIcon, largeIcon.getWidth());
                notificationBuilder.setLargeIcon(largerBorderedBitmap);
            }

            // Buttons are added in a fixed order: previous, rewind, play/pause, fast forward,
            // next.
            if (actions.contains("action_previous")) {

                notificationBuilder.addAction(createAction(android.R.drawable.ic_media_previous, "Previous", "action_previous"));
            }

            if (actions.contains("action_rewind")) {

                notificationBuilder.addAction(createAction(android.R.drawable.ic_media_rew, "Rewind", "action_rewind"));
            }

            // The play/pause button is supplied by the caller rather than built here; passing null
            // leaves it out.
            if (playPause != null) {
                if (actions.contains("action_play") && actions.contains("action_pause")) {

                    notificationBuilder.addAction(playPause);
                }
            }

            if (actions.contains("action_fast_foward")) {

                notificationBuilder.addAction(createAction(android.R.drawable.ic_media_ff, "Fast Foward", "action_fast_foward"));
            }

            if (actions.contains("action_next")) {

                notificationBuilder.addAction(createAction(android.R.drawable.ic_media_next, "Next", "action_next"));

            }

            // The play and pause entries make one button, so one is subtracted; for codes {8, 16,
            // 32} the list is play, pause, next, previous, size 4, giving 3 and compact indices 0,
            // 1, 2 for previous, play/pause and next.
            int actionsAvailable = actions.size();
            if (actions.contains("action_play") && actions.contains("action_pause")) {

                actionsAvailable = actionsAvailable - 1;
            }

            // A count of 0 or above 5 matches no case, and no compact-view actions are set.
            switch (actionsAvailable) {

                case 1:
                    mediaStyle.setShowActionsInCompactView(0);
                    break;
                case 2:
                    mediaStyle.setShowActionsInCompactView(0, 1);
                    break;
                case 3:
                    mediaStyle.setShowActionsInCompactView(0, 1, 2);
                    break;
                case 4:
                    mediaStyle.setShowActionsInCompactView(0, 1, 2, 3);
                    break;
                case 5:
                    mediaStyle.setShowActionsInCompactView(0, 1, 2, 3, 4);
                    break;
            }
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(1, notificationBuilder.build());

        }
    }

    /**
     * Applies one start intent: it can replace the actions, icon and play/pause flag, refresh the
     * notification, and dispatch a button action.
     */
    @SuppressWarnings("deprecation")
    private void handleIntent(Intent intent) {
        if (intent != null) {

            int[] commandTypes = intent.getIntArrayExtra("CommandTypes");
            // Reset on every intent, so it ends up true only if this intent's codes include 8.
            playing = false;

            // Without a CommandTypes extra the earlier action list is kept.
            if (commandTypes != null) {
                actions = new ArrayList();
                for (int i = 0; i < commandTypes.length; i++) {
                    switch (commandTypes[i]) {
                        // Code 8 adds both play and pause and marks the player as playing; codes
                        // 16, 32, 64 and 128 add next, previous, fast forward and rewind, and
                        // other codes are ignored.
                        case 8:
                            playing = true;
                            actions.add("action_play");
                            actions.add("action_pause");
                            break;
                        case 16:
                            actions.add("action_next");
                            break;
                        case 32:
                            actions.add("action_previous");
                            break;
                        case 64:
                            actions.add("action_fast_foward");
                            break;
                        case 128:
                            actions.add("action_rewind");
                            break;
                    }
                }
            }
            byte[] profileIcon = intent.getByteArrayExtra("ProfileIcon");

            if (profileIcon != null) {

                largeIcon = ProfileMenuParser.decodeBitmap(profileIcon);


            }
            if (intent.hasExtra("TriggeredPlayPauseButton"))
                triggeredPlayPause = intent.getBooleanExtra("TriggeredPlayPauseButton", true);

            // When play/pause is present the notification is not rebuilt here; it waits for
            // showNotification to supply the play/pause action.
            if (commandTypes != null) {
                if (!playing) {

                    updateNotification(null);
                }
            }

            // Button taps arrive here as the intent action set by createAction; a plain start
            // intent has no action and skips this.
            final String intentAction = intent.getAction();

            if (intentAction != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (intentAction.equalsIgnoreCase("action_play"))
                        mediaController.getTransportControls().play();
                    else if (intentAction.equalsIgnoreCase("action_pause"))
                        mediaController.getTransportControls().pause();
                    else if (intentAction.equalsIgnoreCase("action_fast_foward"))
                        mediaController.getTransportControls().fastForward();
                    else if (intentAction.equalsIgnoreCase("action_rewind"))
                        mediaController.getTransportControls().rewind();
                    else if (intentAction.equalsIgnoreCase("action_previous"))
                        mediaController.getTransportControls().skipToPrevious();
                    else if (intentAction.equalsIgnoreCase("action_next"))
                        mediaController.getTransportControls().skipToNext();
                    else if (intentAction.equalsIgnoreCase("action_stop"))
                        mediaController.getTransportControls().stop();
                }
            }
        }
    }

    /**
     * Lets code outside the class post the notification with a prepared play/pause action.
     */
    static void showNotification(MediaPlayerService service, Notification.Action playPause) {
        service.updateNotification(playPause);
    }

    /**
     * Stores the title and refreshes the shown notification.
     */
    static void updateTitle(MediaPlayerService service, String title) {
        service.title = title;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && service.notificationBuilder != null) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            service.notificationBuilder.setContentTitle(service.title);
            notificationManager.notify(1, service.notificationBuilder.build());
        }
    }

    /**
     * Stores the text and refreshes the shown notification.
     */
    static void updateText(MediaPlayerService service, String text) {
        service.text = text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && service.notificationBuilder != null) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            service.notificationBuilder.setContentText(service.text);
            notificationManager.notify(1, service.notificationBuilder.build());
        }
    }

    /**
     * Besides releasing the session, this cancels every notification this app has posted, not just
     * id 1.
     */
    protected final void releaseSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSession != null)
                mediaSession.release();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app see the event.
     */
    protected final void broadcastEvent(String action) {
        Intent i = new Intent("incendo.vectir.androidclient.profiles.MediaPlayerService.NEW_EVENT");
        i.putExtra("MEDIA_PLAYER_ACTION_EVENT", action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients send messages through this binder to the MediaPlayerHandler built in the
        // constructor.
        return messenger.getBinder();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onUnbind(Intent intent) {
        // A client may bind and unbind before any start command has created the session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null)
            mediaSession.release();

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        releaseSession();
        // Only a start command registers the receiver; a service that was only bound has none.
        if (receiverRegistered)
            unregisterReceiver(dismissReceiver);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startingId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Created before handleIntent, which relays button actions through this controller.
            // The session of an earlier start command is released first.
            if (mediaSession != null)
                mediaSession.release();
            mediaSession = new MediaSession(getApplicationContext(), "simple player session");
            mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());
            mediaSession.setCallback(new MediaSessionCallback(this));
        }

        // Registered on every start command before the intent is handled, and the flag lets
        // onDestroy unregister it.
        registerReceiver(dismissReceiver, new IntentFilter("incendo.vectir.androidclient.profiles.MediaPlayerService.INTENT_DISMISSED"));
        receiverRegistered = true;
        handleIntent(intent);

        return super.onStartCommand(intent, flags, startingId);
    }

}
