/*
 * Lets a dialog-like screen receive its option item selections as a boolean-returning callback.
 */
package dialog;

import android.view.MenuItem;

/**
 * Takes the option items of a dialog-like screen.
 */
public interface DialogMenuListener {
    boolean onOptionSelected(MenuItem menuItem);
}
