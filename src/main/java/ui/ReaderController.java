/*
 * Advances the speech reader one sentence per refresh while playback runs, and applies the
 * player's repeat mode when a chapter runs out. All five fields hold the one BookPlayerBase given
 * to the constructor, so each cast back to it succeeds.
 */
package ui;

import app.playback.PlayModes;
import app.reader2.BookPlayerBase;

import com.priretec.book.BookSpeechReader;
import com.priretec.book.ColorSelectionListener;

/**
 * The reader's controller, set as the speech reader's view: every field is the reader fragment,
 * seen in the role its caller needs.
 */
public final class ReaderController implements ColorSelectionListener {
    public final Object reader;
    public final Object host;
    public final Object playerFragment;
    public final Object readerFragment;
    public final Object bookFragment;

    public ReaderController(BookPlayerBase fragment) {
        reader = host = playerFragment = readerFragment = bookFragment = fragment;
    }

    /**
     * While playing, goes on to the next sentence; at the chapter's end the repeat mode decides:
     * normal goes to the next chapter or pauses at the book's end, chapter starts the chapter
     * again, book goes to the next chapter and from the last one back to the first.
     */
    public final void refresh() {
        BookPlayerBase player = (BookPlayerBase) reader;
        BookSpeechReader book = player.book;
        // Returns early when there is no book, when nothing is playing, or when setCurrentIndex
        // accepts the next index. Only a rejected index reaches the repeat switch.
        if (book == null || !player.isPlaying() || book.setCurrentIndex(book.currentIndex + 1)) {
            return;
        }
        switch (player.repeatMode) {
            case PlayModes.CHAPTER:
                player.goToPage(0);
                break;
            case PlayModes.BOOK:
                if (!player.hasChapter(player.getCurrentChapter() + 1)) {
                    player.hasChapter(0);
                }
                player.goToPage(0);
                break;
            default:
                // Any mode other than CHAPTER or BOOK takes this branch: it restarts at page 0
                // when a next chapter exists and otherwise pauses.
                if (player.hasChapter(player.getCurrentChapter() + 1)) {
                    player.goToPage(0);
                } else {
                    player.pausePlayback();
                }
        }
    }
}
