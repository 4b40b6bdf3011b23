/*
 * Controller callback that passes session events on to every non-null listener in the helper's
 * callbacks list. Listeners therefore register with the helper instead of the controller. A
 * destroyed session is passed on as a null playback state.
 */
package app.mediabrowser;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.util.Logger;
import ui.TestPlayerController;

public final class ControllerCallbackRelay extends MediaControllerCompat.Callback {
    public final MediaBrowserHelper helper;

    public ControllerCallbackRelay(final MediaBrowserHelper helper) {
        super();
        this.helper = helper;
    }

    // Forwards metadata changes to all registered callbacks.
    @Override
    public final void onMetadataChanged(final MediaMetadataCompat metadata) {
        // Null entries are skipped rather than causing a failure.
        for (final MediaControllerCompat.Callback callbacks : helper.callbacks) {
            if (callbacks != null) {
                callbacks.onMetadataChanged(metadata);
            }
        }
    }

    // Forwards playback state changes to all registered callbacks.
    @Override
    public final void onPlaybackStateChanged(final PlaybackStateCompat playbackState) {
        for (final MediaControllerCompat.Callback callbacks : helper.callbacks) {
            if (callbacks != null) {
                callbacks.onPlaybackStateChanged(playbackState);
            }
        }
    }

    @Override
    public final void onSessionDestroyed() {
        // Listeners learn that the session ended through onPlaybackStateChanged with null, so they
        // must accept a null state.
        for (final MediaControllerCompat.Callback callbacks : helper.callbacks) {
            if (callbacks != null) {
                callbacks.onPlaybackStateChanged(null);
            }
        }
        onPlaybackStateChanged(null);
        // Logging needs the helper to be a TestPlayerController, or the cast throws.
        TestPlayerController player = (TestPlayerController) helper;
        Logger.logEvent(player.activity, "onDisconnected");
    }
}
