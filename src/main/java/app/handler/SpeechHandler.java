/*
 * Relays text-to-speech status messages to the book reader on the main looper, so the UI work in
 * each case runs on the main thread whatever thread sent the message. Nothing happens until reader
 * is set and has a view attached.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.reader2.BookPlayerBase;
import app.util.Logger;

import com.priretec.book.BookSpeechReader;

import ui.ReaderController;

/**
 * Text-to-speech status on the main looper: 10 started (the play button shows it), 7 and 8 done
 * (the reader goes on), 20 error (playback pauses).
 */
public final class SpeechHandler extends Handler {
    public final int mode;
    public BookSpeechReader reader;
    public String lastText;

    public SpeechHandler(int mode) {
        super(Looper.getMainLooper());
        this.mode = mode;
    }

    @Override
    public void handleMessage(Message msg) {
        BookSpeechReader reader = this.reader;
        // Messages that arrive before reader is set, or after onPause clears its view, are
        // dropped.
        if (reader == null || reader.view == null) {
            return;
        }
        ReaderController options = (ReaderController) reader.view;
        // Codes other than 7, 8, 10 and 20 are ignored.
        switch (msg.what) {
            case 10:
                reader.showStopIcon();
                break;
            case 7:
            case 8:
                options.refresh();
                break;
            case 20:
                Logger.log(Log.ERROR, this, "text-to-speech error");
                ((BookPlayerBase) options.reader).pausePlayback();
                break;
        }
    }
}
