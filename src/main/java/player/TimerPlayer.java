/*
 * Plays no media. PlaybackThread mode 0 counts wall-clock time from startTime up to duration and
 * posts progress through this handler. release stops the worker through a static flag and waits
 * for it.
 */
package player;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.util.Logger;

import com.priretec.book.BookSpeechReader;

public final class TimerPlayer
        extends Player {
    public final PlaybackHandler handler = new PlaybackHandler(Looper.getMainLooper());
    public int duration;
    public boolean playing;
    public int position;
    public long startTime;
    public PlaybackThread worker;
    public float speed = 1.0f;
    /**
     * Static, so it is shared by every TimerPlayer; release sets it and the worker clears it on
     * exit.
     */
    public static boolean released;

    public TimerPlayer() {
        this.position = 0;
        this.playing = false;
    }

    public static void postState(TimerPlayer player, int state, int arg) {
        if (state != -1) {
            final PlaybackHandler handler = player.handler;
            Message msg = Message.obtain(handler, state);
            msg.arg1 = arg;
            handler.payload = player;
            handler.listener = (BookSpeechReader) player.a;
            handler.sendMessage(msg);
        }
    }

    /**
     * Detaches the listener so the worker's last posts carry a null listener, joins without a
     * timeout, then restores the listener.
     */
    public final synchronized void release() {
        released = true;
        final BookSpeechReader listener = (BookSpeechReader) this.a;
        this.a = null;
        Thread t = this.worker;
        if (t != null) {
            this.a = null;
            if (t.isAlive()) {
                try {
                    this.worker.join();
                } catch (InterruptedException e) {
                    Logger.log(Log.ERROR, this, e.toString());
                }
            }
            this.worker = null;
            this.a = null;
        }
        this.a = listener;
    }
}
