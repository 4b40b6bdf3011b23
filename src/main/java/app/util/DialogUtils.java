/*
 * Gives dialogs and forms one static call that hides the soft keyboard.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard helpers for dialogs and forms.
 */
public class DialogUtils {

    /** Hides the soft keyboard that is open for the view's window. */
    public static void hideKeyboard(Context context, View view) {
        // Nothing happens when the service is missing or the view is null.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // Uses the view's window token, so the keyboard is hidden for whichever window the
            // view is attached to.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
