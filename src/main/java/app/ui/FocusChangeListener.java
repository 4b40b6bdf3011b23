/*
 * Reacts to a field gaining or losing focus, in one of two behaviours chosen by mode. The owner is
 * cast to the fragment type that the mode requires.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import app.dictionary.DictionaryDialogFragment;
import app.dictionary.EditorFragment;
import app.util.DialogUtils;

/**
 * Mode 2: the dictionary dialog's name field brings up the keyboard when it gains focus and hides
 * it when it loses focus. Mode 3: the entry editor's word field opens its candidate drop-down when
 * it gains focus.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Object owner;

    public FocusChangeListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 2: {
                // The dialog can be null, for example when the fragment has no dialog yet, so it
                // is only checked when focus is gained.
                Dialog dialog = ((DictionaryDialogFragment) owner).getDialog();
                if (!hasFocus) {
                    // Losing focus hides the keyboard through the field's own context and window,
                    // so this needs neither the dialog nor its window.
                    DialogUtils.hideKeyboard(v.getContext(), v);
                } else if (dialog != null && dialog.getWindow() != null) {
                    // Asks the window to keep the soft keyboard shown, so it appears as soon as
                    // the name field takes focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                break;
            }
            // Every mode other than 2 is taken here.
            default: {
                EditorFragment editor = (EditorFragment) owner;
                // The drop-down is shown only when an adapter is set, so a word field with no
                // candidates opens nothing.
                if (hasFocus && editor.wordEdit.getAdapter() != null) {
                    editor.wordEdit.showDropDown();
                }
                break;
            }
        }
    }
}
