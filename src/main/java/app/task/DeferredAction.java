/*
 * Runs one of three pieces of posted UI work, chosen by mode, on an owner object whose type the
 * mode fixes. The owner is cast inside run, so posting the wrong owner for a mode fails only when
 * the work runs.
 */
package app.task;

import app.reader2.CreateDirClickListener;
import app.reader2.ReaderFragment;

import com.priretec.fragment.FileChooserDialog;

/**
 * Work posted to run later on the UI thread. Mode 14: the reader's page view gets its listener
 * and loads the main page (whose load then opens the book). Mode 16: the file chooser's buttons
 * follow its toolbar menu once that is built. Mode 17: the file chooser shows the folder a zip was
 * extracted into.
 */
public final class DeferredAction implements Runnable {
    public final int mode;
    public final Object owner;

    public DeferredAction(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            // The listener is set before setHtml so that events from this load already reach
            // stateHelper; a reader whose page view is null is skipped.
            case 14: {
                ReaderFragment fragment = (ReaderFragment) owner;
                if (fragment.pageView != null) {
                    fragment.pageView.setDocumentEventListener(fragment.stateHelper);
                    fragment.pageView.setHtml("");
                }
                break;
            }
            case 16:
                ((FileChooserDialog) owner).updateButtons();
                break;
            // Every mode other than 14 and 16 is taken here, so the owner must be a
            // CreateDirClickListener.
            default: {
                CreateDirClickListener listener = (CreateDirClickListener) owner;
                // Navigates the listener's chooser to the path of its target folder.
                listener.chooser.navigateTo(listener.targetDir.getPath());
                break;
            }
        }
    }
}
