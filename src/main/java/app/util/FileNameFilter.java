package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public final class FileNameFilter implements InputFilter {

    private static final String RESERVED_CHARS = "\\/:?*\"<>|";

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Drops an inserted chunk over 120 chars, or one found inside RESERVED_CHARS such as a
        // typed ':'.
        if (source.length() > 120 || RESERVED_CHARS.contains("" + source)) {

            return "";
        }
        // Null keeps the input as typed.
        return null;
    }
}
