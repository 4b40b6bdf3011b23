/*
 * Completion listener that releases the player it was built with, not the one passed in, when
 * playback finishes.
 */
package app.playback;

import android.media.MediaPlayer;

import com.priretec.service.BackgroundPlaybackService;

public final class MediaPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayer player;

    public MediaPlayerCompletionListener(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        boolean idle = BackgroundPlaybackService.idle;
        // A released player cannot be started again.
        player.release();
    }
}
