/*
 * Plays audio from a network URL, a local path, the app's private files or the bundled assets
 * through one Android MediaPlayer, and reports playback to the reader through a main-looper
 * PlaybackHandler. load resets the player, tears down any earlier proxy, picks a source and calls
 * prepareAsync. PreparedListener and SeekCompleteListener then start the media and a mode-1
 * PlaybackThread that polls the position against the cues given to setCues. Network sources go
 * through a ProxyServer on 127.0.0.1. The listener held in a is detached while threads are joined
 * and restored afterwards.
 */
package player;

import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import app.util.Logger;

import com.priretec.book.BookSpeechReader;

import host.HostActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class AudioPlayer
        extends Player {

    /**
     * Start/end pairs in milliseconds, in the order given; the last end is where PlaybackThread
     * stops, and PreparedListener seeks to the first start.
     */
    public final ArrayList<Cue> cues;
    public final PlaybackHandler handler;
    public final MediaPlayer mediaPlayer;

    /**
     * Non-null only while a network source is loaded; PreparedListener, SeekCompleteListener and
     * PlaybackThread all branch on it.
     */
    public ProxyServer proxy;
    /**
     * Also serves as the guard in SeekCompleteListener, so a second seek cannot start a second
     * polling thread.
     */
    public PlaybackThread progressThread;
    /**
     * Recorded even when the player rejects it, so PlaybackThread can apply it again once playback
     * has started; it also widens the early-stop margin at higher speeds.
     */
    public float rate = 1.0f;
    public float fallbackRate = 1.0f;
    public static final int STATE_IDLE = 0;

    public AudioPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        this.mediaPlayer = mediaPlayer;
        this.handler = new PlaybackHandler(Looper.getMainLooper());
        this.cues = new ArrayList<>();
        this.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
        this.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
    }

    /**
     * A state of -1 sends nothing. The handler's payload and listener are overwritten on every
     * post, so a message is handled with whatever the latest post left there.
     */
    public static void postState(AudioPlayer player, int state, int arg) {
        if (state == -1) {
            return;
        }
        final PlaybackHandler handler
                = player.handler;
        Message msg = Message.obtain(handler, state);
        msg.arg1 = arg;
        msg.what = state;
        handler.payload = player;
        handler.listener = (BookSpeechReader) player.a;
        handler.sendMessage(msg);
    }

    public final void load(HostActivity hostActivity, String filename) throws IOException {
        String errMsg;
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // Resetting first makes the polling thread see isPlaying false and leave its loop, so the
        // join in stopProgressThread can finish.
        mediaPlayer.reset();
        stopProgressThread();
        // A proxy left from an earlier network source is stopped and its socket closed.
        if (this.proxy != null) {
            this.proxy.stopped = true;
            this.proxy.serverSocket.close();
            this.proxy = null;
        }
        // The handler compares this filename with the current chapter before mapping positions to
        // sentences.
        this.b = filename;

        if (URLUtil.isNetworkUrl(filename)) {
            int port = 0;
            String localhost = "127.0.0.1";
            ProxyServer proxy = new ProxyServer();

            //server
            try {
                byte[] ip = {127, 0, 0, 1};
                proxy.serverSocket = new ServerSocket(
                        port,    // default: 0 mean free port
                        0,      // queue default: 50
                        InetAddress.getByAddress(ip));
                // The 5-second accept timeout lets the proxy loop wake up and check its stopped
                // flag.
                proxy.serverSocket.setSoTimeout(5000);
            } catch (UnknownHostException e) {
                errMsg = e.toString();
                Logger.log(Log.ERROR, proxy, errMsg);
            } catch (IOException e) {
                errMsg = e.toString();
                Logger.log(Log.ERROR, proxy, errMsg);
            }

            // The proxy thread starts before MediaPlayer is given the URL, so the first request
            // finds it running.
            this.proxy = proxy;
            proxy.thread = new Thread(proxy);
            proxy.thread.start();

            // MediaPlayer reads the stream through the local proxy
            errMsg = proxy.serverSocket.getLocalPort() + "/" + filename;
            Uri uri = Uri.parse("http://" + localhost + ":" + errMsg);
            mediaPlayer.setDataSource(hostActivity, uri);
            mediaPlayer.prepareAsync();

        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 1. --- Path as given ---
            boolean found = setLocalSource(filename);

            if (!found) {
                // 2. --- Search Private (LP) storage ---
                File file = new File(hostActivity.getFilesDir(), filename);
                found = setLocalSource(file.getAbsolutePath());
            }
            if (!found) {
                // 3. --- Search Assets ---
                AssetFileDescriptor afd = hostActivity.getAssets().openFd(filename);
                // If the asset is missing, openFd throws and the IOException leaves load before
                // prepareAsync is called.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            // prepareAsync returns at once; playback continues in PreparedListener once
            // preparation completes.
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Returns false without touching the player when the path does not exist. The stream closes
     * when the try block ends, after setDataSource has returned.
     */
    public final boolean setLocalSource(String file) throws IOException {
        File f = new File(file);
        if (!f.exists()) {
            f.toString();
            return false;
        }

        try(FileInputStream is = new FileInputStream(f)){
            this.mediaPlayer.setDataSource(is.getFD());
        }
        return true;
    }

    /**
     * Below API 23 nothing happens and rate keeps its old value. An IllegalStateException still
     * records the rate for a later retry, while an IllegalArgumentException leaves it unchanged.
     */
    public final void setRate(float f) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams params = new PlaybackParams();
                params.setSpeed(f);
                this.mediaPlayer.setPlaybackParams(params);
                this.rate = f;
            } catch (IllegalStateException e) {
                this.rate = f;
            } catch (IllegalArgumentException e) {
                Logger.log(Log.ERROR, this, e.toString());
            }
        }
    }

    /**
     * Replaces the whole list; null leaves it empty. For example, points (0,1500) and (1500,3200)
     * give two cues, and playback stops near 3200 ms.
     */
    public final void setCues(Point[] cues) {
        ArrayList<Cue> mediacues = this.cues;
        mediacues.clear();

        if (cues == null) {
            return;
        }

        int length = cues.length;
        int i = 0;
        while (i < length) {
            Point point = cues[i];
            int start = point.x;
            int end = point.y;

            Cue cue = new Cue();
            cue.start = start;
            cue.end = end;
            mediacues.add(cue);
            i++;
        }
    }

    public final synchronized void stopPlayback() {
        Logger.log(Log.ERROR, this, "isPlaying:" + this.mediaPlayer.isPlaying());
        BookSpeechReader listener = (BookSpeechReader) this.a;
        // While a is null, any state posted during shutdown carries a null listener, and the
        // handler ignores it.
        this.a = null;

        ProxyServer proxy = this.proxy;
        if (proxy != null) {
            proxy.stopped = true;
            try {
                // Waits at most 5 s, which matches the accept timeout after which the proxy loop
                // checks stopped.
                proxy.thread.join(5000L);
            } catch (InterruptedException e) {
                Logger.log(Log.ERROR, proxy, e.toString());
            }
        }

        // Exceptions from stop and reset are swallowed, so the thread join and the listener
        // restore still run.
        try {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
        } catch (Exception ex) {
            ex.getMessage();
        }
        stopProgressThread();
        this.a = listener;
    }

    /**
     * The join has no timeout; it returns only once the polling thread has left its loop.
     */
    public final void stopProgressThread() {
        Thread t = this.progressThread;
        if (t == null) {
            return;
        }

        BookSpeechReader listener = (BookSpeechReader) this.a;
        this.a = null;
        if (t.isAlive()) {
            try {
                this.progressThread.join();
            } catch (InterruptedException ex) {
                Logger.log(Log.ERROR, this, ex.toString());
            }
        }
        this.progressThread = null;
        this.a = listener;
    }
}
