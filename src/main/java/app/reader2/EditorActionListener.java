/*
 * Lets the keyboard submit a search. An Enter key-down event or the IME search action is forwarded
 * as a click on the fragment's search button, so it follows the same path as tapping that button.
 */
package app.reader2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final SearchFragment owner;

    public EditorActionListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        SearchFragment fragment = owner;
        if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.searchButton.performClick();
            // Returning true consumes the action. Any other action, including the Enter key-up,
            // goes on to default handling.
            handled = true;
        }
        return handled;
    }
}
