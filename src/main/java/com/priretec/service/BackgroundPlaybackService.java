/*
 * Runs reading playback as an Android media service that owns a media session, turns media-button
 * intents into key codes for the reader screen, and keeps a media-style foreground notification.
 * onCreate builds and activates the session first, because onStartCommand and updatePlaybackState
 * both use it. Each start passes its intent to MediaButtonReceiver, which sends button presses to
 * PlaybackSessionCallback; the first starting intent also posts the notification and plays a short
 * raw sound. handleMediaAction maps action strings to key codes and passes them to the
 * MainActivity held in the static controller. The static fields controller, idle and
 * contentActivity carry state between the activity and the service.
 */
package com.priretec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.priretec.constitution.MainActivity;
import com.priretec.constitution.R;

import notification.NotificationChannelHelper;

import app.mediabrowser.MediaServiceBase;
import app.playback.MediaPlayerCompletionListener;
import app.playback.PlaybackController;
import app.playback.PlaybackSessionCallback;

import app.tts.TextToSpeechManager;

import app.util.Logger;

/**
 * A started service that is promoted to a
 * foreground service when playback begins.
 */
public class BackgroundPlaybackService extends MediaServiceBase {
    /**
     * Any non-null value must be a MainActivity, because handleMediaAction casts it without
     * checking.
     */
    public static PlaybackController controller;
    /**
     * Starts true and is cleared on every start; onDestroy stops speech and shows its toast only
     * when it is false.
     */
    public static boolean idle = true;
    public final TextToSpeechManager playbackManager = TextToSpeechManager.instance;
    public MediaSessionCompat mediaSession;
    /**
     * A fixed id, so each call to startForeground replaces the earlier notification instead of
     * adding a second one.
     */
    public final int notificationId = 1337;
    public String notificationTitle = "Title";
    /**
     * Zero means no large icon; both icon ids keep their last value when a later intent leaves out
     * the extra.
     */
    public int iconId = 0;
    public int smallIconId = android.R.drawable.stat_notify_chat;
    /**
     * Falls back to MainActivity in onStartCommand; its class name also serves as the notification
     * channel id.
     */
    public static Class contentActivity;
    /**
     * Becomes true once startForeground has run, so later media-button starts skip rebuilding the
     * notification.
     */
    public boolean foreground;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Media buttons go through MediaButtonReceiver, which passes them to this session.
        ComponentName ON_BUTTON_HELPER_COMPONENT_NAME = new ComponentName(this, MediaButtonReceiver.class);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(ON_BUTTON_HELPER_COMPONENT_NAME);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mediaSession = new MediaSessionCompat(this, "TTSReaderSession",
                ON_BUTTON_HELPER_COMPONENT_NAME, mediaPendingIntent);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new PlaybackSessionCallback(this));
        mediaSession.setActive(true);
        setSessionToken(mediaSession.getSessionToken());
        // Must come after mediaSession is assigned, since updatePlaybackState uses it directly.
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    public static void handleMediaAction(final BackgroundPlaybackService instance, final String actionName) {
        // An unknown action leaves key at 0 (KEYCODE_UNKNOWN), which is still sent on to the
        // fragment.
        int key = 0;
        switch (actionName) {
            case "com.priretec.service.ACTION_PLAY":
                key = KeyEvent.KEYCODE_MEDIA_PLAY;
                break;
            case "com.priretec.service.ACTION_PAUSE":
                key = KeyEvent.KEYCODE_MEDIA_PAUSE;
                break;
            case "com.priretec.service.ACTION_PREVIOUS":
                key = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;
            case "com.priretec.service.ACTION_NEXT":
                key = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;
            case "com.priretec.service.ACTION_PLAYPAUSE":
                key = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;
            case "com.priretec.service.ACTION_STOP":
                key = KeyEvent.KEYCODE_MEDIA_STOP;
                break;
        }

        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, key);
        if (controller !=null) {
            MainActivity mainActivity = (MainActivity) controller;
            if (mainActivity.bookReaderFragment != null) {
               // Always true for the event built above, so every mapped key reaches the fragment.
               if ( keyEvent.getAction()==KeyEvent.ACTION_UP) {
                   mainActivity.bookReaderFragment.handleKeyEvent(keyEvent.getKeyCode());
                   if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                       mainActivity.stopBackgroundPlayback();
                   }
               }
            } else {
                // With no reader fragment, any action stops background playback.
                mainActivity.stopBackgroundPlayback();
            }
        }
        // The reported state comes from whether speech is running, not from the action. A pause
        // that has not yet stopped speech still reports STATE_PLAYING.
        instance.updatePlaybackState(instance.playbackManager.isSpeakingNow() ? PlaybackStateCompat.STATE_PLAYING :
                        PlaybackStateCompat.STATE_PAUSED);

    }

    /**
     * Builds the broadcast behind a notification button: toKeyCode turns a single action bit such
     * as ACTION_SKIP_TO_NEXT into KEYCODE_MEDIA_NEXT, wrapped as an ACTION_DOWN key event. The key
     * code is also the request code, so each action gets its own PendingIntent. With one shared
     * code, FLAG_UPDATE_CURRENT would overwrite the extra and every button would send the same
     * key.
     */
    public static PendingIntent createMediaButtonIntent(Context context, long key) {
        int keyCode = PlaybackStateCompat.toKeyCode(key);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(new ComponentName(context, MediaButtonReceiver.class));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // FLAG_IMMUTABLE is added only from API 23, the level that introduced it.
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        idle = false;
        Logger.log(Log.ERROR, this, "id "+startId + " " + flags);
        // Sends a media-button key from the intent to the session callback and returns it, or null
        // for any other intent; the session is null only after onDestroy.
        KeyEvent keyEvent = mediaSession != null ? MediaButtonReceiver.handleIntent(mediaSession, intent) : null;
        // A media button that starts the service must bring it to the foreground as well.
        if (keyEvent==null || !foreground) {
            // Only intents without an action, or a starting media button, post the notification.
            if (intent != null && (intent.getAction() == null || keyEvent != null)) {
                // The title changes only when the extra is present; otherwise the previous or
                // default title stays.
                if (intent.getStringExtra("title")!=null) {
                    notificationTitle = intent.getStringExtra("title");
                }
                iconId = intent.getIntExtra("iconId", iconId);
                smallIconId = intent.getIntExtra("smallIconId", smallIconId);
                Logger.log(Log.ERROR, this, "play: id " + startId + " " + flags);
                // With no content activity yet (a media button at a cold start), MainActivity opens.
                if (contentActivity == null) contentActivity = MainActivity.class;
                // Always true after the fallback above.
                if (contentActivity!=null) {
                    idle = false;
                    final Intent contentIntent = new Intent(this, contentActivity);
                    contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_ONE_SHOT lets the content intent fire once; a later start builds a new
                    // one.
                    PendingIntent piContent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_ONE_SHOT|(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

                    // The builder's channel id must match the channel created below, which uses
                    // the same class name.
                    String notificationChannelId = contentActivity.getName();

                    // Channels exist only from Android O; older versions ignore the id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channelDefault = NotificationChannelHelper.createChannel(contentActivity.getName());
                        NotificationChannelHelper.configure(channelDefault);
                        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager!=null) {
                            notificationManager.createNotificationChannel(channelDefault);
                        }
                    }
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                            .setStyle(new MediaStyle()
                                    .setShowActionsInCompactView(0, 2, 3)
                                    .setMediaSession(mediaSession.getSessionToken()));
                    notificationBuilder.setAutoCancel(true);

                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(getString(R.string.start_background_playback));
                    notificationBuilder.setTicker(getString(R.string.start_background_playback));

                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

                    notificationBuilder.setSmallIcon(smallIconId);
                    notificationBuilder.setWhen(System.currentTimeMillis());
                    // Swiping the notification away sends the same stop key as the close button.
                    notificationBuilder.setDeleteIntent(BackgroundPlaybackService.createMediaButtonIntent(this, PlaybackStateCompat.ACTION_STOP));
                    notificationBuilder.addAction(R.drawable.close, getString(R.string.close),
                            BackgroundPlaybackService.createMediaButtonIntent(this, PlaybackStateCompat.ACTION_STOP));

                    notificationBuilder.addAction(android.R.drawable.ic_media_rew, getString(R.string.prev),
                            BackgroundPlaybackService.createMediaButtonIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

                    // The icon stays "pause" whatever the state; the button sends a play/pause
                    // toggle.
                    notificationBuilder.addAction(android.R.drawable.ic_media_pause, getString(R.string.pause),
                            BackgroundPlaybackService.createMediaButtonIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE));

                    notificationBuilder.addAction(android.R.drawable.ic_media_ff, getString(R.string.next),
                            BackgroundPlaybackService.createMediaButtonIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));


                    PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                    // Tapping the notification opens the activity only if the screen was on when
                    // it was built; otherwise it has no content intent.
                    if (powerManager.isInteractive()) { // screen is on
                        notificationBuilder.setContentIntent(piContent);
                    }
                    Bitmap largeIcon = null;
                    if (iconId!=0) {
                        largeIcon = BitmapFactory.decodeResource(this.getResources(), iconId);
                        notificationBuilder.setLargeIcon(largeIcon);
                    }
                    Notification notification = notificationBuilder.build();
                    // Promotes the service to the foreground with the fixed id; foreground then
                    // stops later button starts from posting again.
                    startForeground(notificationId, notification);
                    foreground = true;
                }
                // Plays on every start that gets this far, whether or not a notification was just
                // posted.
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.subsplash_bg);
                mediaPlayer.setOnCompletionListener(new MediaPlayerCompletionListener(mediaPlayer));
                mediaPlayer.start();

            }
        }
        // The system does not recreate the service after killing it unless intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops speech only for a service that was started and is still speaking.
        if (!idle&&playbackManager.isSpeakingNow()) {
            playbackManager.stopSpeaking();
        }
        if (!idle) {
            Toast.makeText(this, "stop background service", Toast.LENGTH_SHORT).show();
        }

        if (mediaSession != null) {
            // Set to null afterwards so a late onStartCommand skips handleIntent instead of using
            // a released session.
            mediaSession.release();
            mediaSession = null;
        }
        // Passing true also removes the playback notification.
        stopForeground(true);
        super.onDestroy();

    }

    /**
     * Updates the playback state of the media session.
     *
     * @param state New playback state (e.g., playing, paused, etc.).
     */
    public void updatePlaybackState(int state) {
        // Advertises the same six transport actions in every state; position is unknown and speed
        // is fixed at 1.0.
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_STOP)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build();

        // Needs a live session; after onDestroy the field is null and this call would throw.
        mediaSession.setPlaybackState(playbackState);
    }
}
