package player;

import android.media.MediaPlayer;

import java.util.ArrayList;

public final class PreparedListener
        implements MediaPlayer.OnPreparedListener {

    public final AudioPlayer player;

    public PreparedListener(AudioPlayer player) {
        this.player = player;
    }

    /**
     * After prepareAsync, seeks to the first cue's start, or to 0 with no cues. The seek's
     * completion then starts playback. With a proxy no seek is made.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The position to seek to, in milliseconds
        ArrayList<Cue> mediacues = this.player.cues;
        int nextCue = mediacues.isEmpty() ? 0 : mediacues.get(0).start;

        if (this.player.proxy == null) {
            this.player.mediaPlayer.seekTo(nextCue);
        }
        // A proxied stream is not seeked; playback starts as a finished seek would start it.
        if (this.player.proxy != null) new SeekCompleteListener(this.player).onSeekComplete(mp);
    }
}
