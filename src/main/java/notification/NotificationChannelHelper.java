/*
 * Builds a low-importance channel named Playback for a given id, and configure then silences it
 * and shows its notifications in full on the lock screen.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The playback notification's channel (API 26+). */
public final class NotificationChannelHelper {
    public static NotificationChannel createChannel(String id) {
        return new NotificationChannel(id, "Playback", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configure(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
