/*
 * Logs media controller callbacks to the given activity through Logger. Metadata, queue and
 * session-destroyed events log a fixed marker, and playback state changes log the state's text.
 */
package ui;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.util.Logger;

import com.priretec.constitution.TestActivity;

import java.util.List;

public final class MediaCallback extends MediaControllerCompat.Callback {

    public final TestActivity activity;

    public MediaCallback(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMetadataChanged(MediaMetadataCompat metadata) {
        Logger.log(activity, "a");
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackStateCompat state) {
        // A null state is skipped, since the next line calls toString on it.
        if (null == state) return;
        Logger.log(this.activity, state.toString());
    }

    @Override
    public final void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
        Logger.log(activity, "a");
        // After logging, the queue and session-destroyed handlers also pass the event on to the
        // base callback.
        super.onQueueChanged(queue);
    }

    @Override
    public final void onSessionDestroyed() {
        Logger.log(activity, "a");
        super.onSessionDestroyed();
    }
}
