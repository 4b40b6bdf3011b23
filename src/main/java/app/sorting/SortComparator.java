/*
 * Orders Locale objects by their display names, which are case-sensitive string comparisons in the
 * default locale's language; the mode field is not consulted.
 */
package app.sorting;

import java.util.Comparator;
import java.util.Locale;

/**
 * Mode 1 orders locales by their display name.
 */
public final class SortComparator implements Comparator<Object> {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object a, Object b) {
        return ((Locale) a).getDisplayName().compareTo(((Locale) b).getDisplayName());
    }
}
