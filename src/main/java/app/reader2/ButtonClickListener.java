/*
 * Handles the search panel's two image buttons, with mode choosing the action: 0 runs a search on
 * the field's current text, and any other mode clears the field.
 */
package app.reader2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ButtonClickListener implements View.OnClickListener {

    public final int mode;

    public final SearchFragment owner;

    public ButtonClickListener(SearchFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override public final void onClick(View v) {
        switch (mode) {
        case 0:
            owner.search(owner.searchField.getText().toString());
            break;
        default:
            SearchFragment owner = this.owner;
            if (owner.searchField.length() == 0) {
                break;
            }
            // Before clearing, focus returns to the field and the soft keyboard is requested so a
            // new query can be typed at once. A field that is already empty is left untouched.
            if (owner.searchField != null) {
                owner.searchField.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) owner.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(owner.searchField, 0);
            }
            owner.searchField.setText("");
            break;
        }
    }
}
