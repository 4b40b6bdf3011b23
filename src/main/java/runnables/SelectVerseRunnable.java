/*
 * Checks the reader fragment's root view on each run and reposts itself through the handler until
 * layout has happened. Then it hands the verse to onPageChanged and makes the view visible. A
 * destroyed view ends the loop.
 */
package runnables;

import android.os.Handler;
import android.view.View;

import app.reader2.ReaderFragment;

import ui.ReaderController;

/**
 * Once the reader has been laid out, selects the verse (when it is 0 or more) and shows the
 * reader's view again, which the document view hid while the page was loading. Until then it posts
 * itself again.
 */
public final class SelectVerseRunnable implements Runnable {
    public final ReaderController listener;
    public final int verseIndex;
    public final Handler handler;
    public final int mode;

    public SelectVerseRunnable(ReaderController listener, int verseIndex, Handler handler, int mode) {
        this.listener = listener;
        this.verseIndex = verseIndex;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ReaderFragment reader = (ReaderFragment) listener.readerFragment;
        View rootView = reader.getView();
        // The view is gone: there is nothing left to select or show.
        if (rootView == null) {
            return;
        }
        if (!rootView.isLaidOut()) {
            // Polls every 50 ms with no limit, so it keeps going until layout happens or the view
            // is gone.
            handler.postDelayed(this, 50L);
            return;
        }
        // A negative index, e.g. -1, skips selection and only shows the view.
        if (verseIndex >= 0) {
            reader.onPageChanged(verseIndex);
        }
        rootView.setVisibility(View.VISIBLE);
    }
}
