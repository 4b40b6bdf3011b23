/*
 * Compares dictionary keys by length first, then by characters with case folded, then by exact
 * characters. The same ordering works against a whole TextEntry key or against a slice of
 * SearchState text, so a sorted list can be searched for a slice without building a substring.
 */
package app.sorting;

import app.dictionary.SearchState;
import app.dictionary.TextEntry;

import java.util.Comparator;

/**
 * Orders dictionary keys by length, then case-insensitively, then exactly.
 * Kind 3 compares two TextEntry objects; kind 4 compares a TextEntry with the text a SearchState
 * marks, in the same order as kind 3; kind 5 does the same ignoring case, so every run of keys
 * that kind 5 finds equal lies together in a list sorted with kind 3.
 */
public final class LengthComparator implements Comparator {
    public final int kind;

    public LengthComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        // The first argument is always a TextEntry, whatever the kind.
        String key = ((TextEntry) a).key;
        if (kind == 3) {
            String other = ((TextEntry) b).key;
            // The whole other key is used as a slice from 0 to its length.
            return compare(key, other, 0, other.length(), true);
        }
        SearchState state = (SearchState) b;
        // Only kind 4 keeps the exact pass, so kind 5, or any kind other than 3 and 4, stops after
        // the case-folded pass.
        return compare(key, state.text, state.start, state.end, kind == 4);
    }

    /**
     * Folds through upper case and then lower case, so letters that differ only in case fold to
     * the same char.
     */
    private static char fold(char c) {
        return Character.toLowerCase(Character.toUpperCase(c));
    }

    private static int compare(String key, String text, int start, int end, boolean exact) {
        // Keys of different lengths are ordered by length alone; for example "ab" against "ABC"
        // gives 2 - 3 = -1, so the shorter key sorts first.
        int result = key.length() - (end - start);
        for (int i = 0; result == 0 && i < key.length(); i++) {
            // The loop runs only while lengths are equal and stops at the first differing folded
            // char, so the text slice is never read past end.
            result = fold(key.charAt(i)) - fold(text.charAt(start + i));
        }
        for (int i = 0; exact && result == 0 && i < key.length(); i++) {
            // This pass is reached only when the folded chars all match; "Ab" against "ab" gives
            // 'A' - 'a' = 65 - 97 = -32, so with exact set "Ab" sorts first, and without it the
            // two are equal.
            result = key.charAt(i) - text.charAt(start + i);
        }
        return result;
    }
}
