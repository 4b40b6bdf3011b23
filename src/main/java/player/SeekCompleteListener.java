/*
 * Starts playback once a seek finishes, or right after prepare for proxied streams, by starting
 * the MediaPlayer and a mode-1 PlaybackThread.
 */
package player;

import android.media.MediaPlayer;

import app.util.Logger;

public final class SeekCompleteListener
        implements MediaPlayer.OnSeekCompleteListener {

    public final AudioPlayer player;

    public SeekCompleteListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }

    @Override
    public final void onSeekComplete(MediaPlayer m) {
        ProxyServer proxy = this.player.proxy;

        MediaPlayer mediaPlayer = this.player.mediaPlayer;
        if (proxy == null) {
            mediaPlayer.getCurrentPosition();
        }

        // progressThread is cleared only by stopProgressThread, so later seeks do not start a
        // second thread.
        if (this.player.progressThread != null) {
            Logger.debug("h", "already seek");
            return;
        }

        this.player.progressThread = new PlaybackThread(this.player, 1);
        // The media starts before the thread, so the thread's first isPlaying check sees playback
        // running.
        mediaPlayer.start();
        this.player.progressThread.start();
    }
}
