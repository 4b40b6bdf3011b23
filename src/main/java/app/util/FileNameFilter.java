package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public final class FileNameFilter implements InputFilter {

    private static final String RESERVED_CHARS = "\\/:?*\"<>|";

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Drops an inserted chunk over 120 chars, or one holding any of RESERVED_CHARS, such as a
        // typed ':' or a pasted "a/b".
        if (source.length() > 120 || source.subSequence(start, end).chars().anyMatch(c -> RESERVED_CHARS.indexOf(c) >= 0)) {

            return "";
        }
        // Null keeps the input as typed.
        return null;
    }
}
