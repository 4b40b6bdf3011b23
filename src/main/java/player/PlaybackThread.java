/*
 * Drives one playback session off the main thread. Mode 0 times a TimerPlayer by wall-clock time,
 * and any other mode polls an AudioPlayer's MediaPlayer. Both post 4 when starting, 2 with the
 * position about every 10 ms, and 1 at the end; the audio loop also posts 3 when the position
 * enters a new cue. Every code goes through the players' postState to the PlaybackHandler.
 */
package player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;


import app.util.Logger;

import java.util.ArrayList;

public final class PlaybackThread extends Thread {

    public final int mode;
    public final Player target;

    public PlaybackThread(Player target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        Player player = target;

        switch (this.mode) {
            case 0: { // timer-driven playback
                final TimerPlayer tp = (TimerPlayer) player;

                TimerPlayer.postState(tp, 4, 0);
                int result;
                try {
                    while (true) {
                        // A static flag set by TimerPlayer.release; the result of -1 makes the
                        // final postState send nothing.
                        if (TimerPlayer.released) {
                            result = -1;
                            break;
                        }

                        int state = (int) (System.currentTimeMillis() - tp.startTime);

                        // The loop runs while elapsed time is below duration and playing is true;
                        // playing is checked again after the sleep so a stop is seen within one
                        // tick.
                        if (state < tp.duration && tp.playing) {
                            TimerPlayer.postState(tp, 2, state);
                            Thread.sleep(10);

                            if (tp.playing) {
                                continue;
                            }
                        }
                        result = 1;
                        break;
                    }
                } catch (InterruptedException e) {
                    Logger.log(Log.ERROR, this, e.toString());
                    result = 1;
                }

                tp.playing = false;
                // Clearing the shared flag here keeps the next timer session from ending at once.
                TimerPlayer.released = false;
                TimerPlayer.postState(tp, result, 0);
                break;
            }

            default: { // media playback with cue tracking
                final AudioPlayer audioPlayer = (AudioPlayer) player;
                AudioPlayer.postState(audioPlayer, 4, 0);

                final ArrayList<Cue> mediacues = audioPlayer.cues;
                // With no cues, Integer.MAX_VALUE means only isPlaying can end the loop.
                int duration = mediacues.isEmpty() ? Integer.MAX_VALUE : mediacues.get(mediacues.size() - 1).end;
                // Applies the rate again now that the player is started, since setRate may only
                // have recorded it earlier.
                audioPlayer.setRate(audioPlayer.rate);
                final float speedTmp = audioPlayer.fallbackRate;

                final MediaPlayer mediaPlayer = audioPlayer.mediaPlayer;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        PlaybackParams params = new PlaybackParams();
                        // fallbackRate is applied as pitch, not speed.
                        params.setPitch(speedTmp);
                        mediaPlayer.setPlaybackParams(params);
                        audioPlayer.fallbackRate = speedTmp;
                    } catch (IllegalStateException e) {
                        audioPlayer.fallbackRate = speedTmp;
                    } catch (IllegalArgumentException e) {
                        Logger.log(Log.ERROR, audioPlayer, e.toString());
                    }
                }

                int startTime;

                if (audioPlayer.proxy != null) {
                    // With a proxy the start is not queried (no cues); Integer.MAX_VALUE lies past
                    // every cue end.
                    startTime = Integer.MAX_VALUE;
                } else {
                    startTime = mediaPlayer.getCurrentPosition();
                }

                // first cue that ends after the current position
                Cue currentCue = null;
                for (Cue cue : mediacues) {
                    if (startTime < cue.end) {
                        currentCue = cue;
                        break;
                    }
                }

                // media position is less than duration && mediaPlayer is playing
                try {
                    do {
                        // Rate 1.0 gives 20, which is raised to 30; rate 1.5 gives 145 and rate
                        // 2.0 gives 270, so the loop stops that many milliseconds before the last
                        // cue end.
                        int offset = (int) ((audioPlayer.rate - 1.0) * 250.0 + 20.0);
                        if (offset < 30) {
                            offset = 30;
                        }

                        int pos = mediaPlayer.getCurrentPosition();

                        if ((pos >= duration - offset) || (!mediaPlayer.isPlaying())) {
                            break;
                        }

                        // Once the position passes the current cue's end, the next cue whose end
                        // is still ahead is found, and 3 is posted only if one exists.
                        if (currentCue != null && pos >= currentCue.end) {
                            currentCue = null;

                            for (Cue cue : mediacues) {
                                if (pos < cue.end) {
                                    currentCue = cue;
                                    break;
                                }
                            }

                            if (currentCue != null) {
                                AudioPlayer.postState(audioPlayer, 3, pos);
                            }
                        }

                        AudioPlayer.postState(audioPlayer, 2, pos);
                        Thread.sleep(10L);
                    } while (mediaPlayer.isPlaying());
                } catch (InterruptedException e) {
                    Logger.log(Log.ERROR, this, e.toString());
                }

                // Stopping and resetting here ends the session before 1 is posted, so the UI
                // refresh sees a stopped player.
                mediaPlayer.stop();
                mediaPlayer.reset();
                AudioPlayer.postState(audioPlayer, 1, 0);
                break;
            }
        }
    }
}
