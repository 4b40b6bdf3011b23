package app.dictionary;

import e0.r_2;

/**
 * Holds the owning list fragment; the inherited field a starts at -1.
 */
public final class DictionaryTouchCallback extends r_2 {
    public final DictionaryListFragment fragment;

    public DictionaryTouchCallback(DictionaryListFragment fragment) {
        this.fragment = fragment;
        a = -1;
    }
}
