/*
 * Runs on the main looper and turns the codes posted by the players and by PlaybackThread into
 * reader UI updates: 1 refreshes the view at the end, 2 moves the progress bar, 3 moves the reader
 * to the sentence at the reported position, and 4 shows the stop icon. payload and listener are
 * written by each post and read when the message is handled. A null listener means the message is
 * ignored.
 */
package player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;

import com.priretec.book.Chapter;

import app.reader2.BookPlayerBase;
import app.reader2.ReaderFragment;

import ui.ReaderController;

import com.priretec.book.BookSpeechReader;
import com.priretec.book.Sentence;

import java.util.ArrayList;
import java.util.Locale;

public final class PlaybackHandler extends Handler {

    public Player payload;
    public BookSpeechReader listener;

    public PlaybackHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        BookSpeechReader listener = this.listener;
        if (listener == null) {
            return;
        }
        Player payload = this.payload;
        int arg1 = msg.arg1;

        switch (msg.what) {
            case 1: // playback finished
                if (listener.view != null) {
                    ((ReaderController) listener.view).refresh();
                }
                break;

            case 2: // progress update
                if (listener.view == null) {
                    return;
                }
                BookPlayerBase activity = (BookPlayerBase) ((ReaderController) listener.view).reader;
                if (activity.book == null) {
                    return;
                }

                // Audio progress is not shown on the bar; only timer playback updates it.
                if (payload instanceof TimerPlayer) {
                    ProgressBar pbar = activity.progressBar;
                    TimerPlayer player = (TimerPlayer) payload;
                    // Duration 4000 and arg1 1200 give a bar 30 % filled.
                    pbar.setMax(player.duration);
                    pbar.setSecondaryProgress(player.duration);
                    pbar.setProgress(arg1);
                }
                break;

            case 3: // a new cue was reached
                if (listener.view == null) {
                    return;
                }
                ReaderController options = (ReaderController) listener.view;
                // When the book's sentences Locale has Japanese as its display language, the view
                // is only refreshed and no sentence lookup is done.
                if (((Locale) ((ReaderFragment) options.host).book.sentences.b).getDisplayLanguage()
                        .equals(Locale.JAPANESE.getDisplayLanguage())) {
                    options.refresh();
                    return;
                }

                BookPlayerBase hostActivity = (BookPlayerBase) options.reader;
                if (hostActivity.book == null) {
                    return;
                }
                Chapter chapter = hostActivity.book.sentences;
                // Sentences are matched only when the loaded filename in b equals the chapter's a
                // value; otherwise the view is refreshed.
                if (((String) payload.b).equals((String) chapter.a)) {
                    // last sentence that starts at or before the reported position
                    int index = -1;
                    // A null sentence counts as starting at 0, and negative start times are
                    // skipped. For starts 0, 2000 and 5000 and arg1 3100, index becomes 1.
                    for (int j = ((ArrayList) chapter.d).size() - 1; j >= 0; j--) {
                        Sentence sentence = chapter.o(j);
                        int start = 0;
                        if (sentence != null) {
                            start = sentence.startTime;
                        }

                        if (start >= 0 && start <= arg1) {
                            index = j;
                            break;
                        }
                    }
                    // Index 0 or -1 falls through to a plain refresh instead of changing the page.
                    if (index > 0) {
                        hostActivity.onPageChanged(index);
                        return;
                    }
                }
                options.refresh();
                break;

            case 4: // playback started
                listener.showStopIcon();
                break;

            default:
                break;
        }
    }
}
