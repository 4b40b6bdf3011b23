/*
 * Shares two kanji tables as mutable static fields and cuts a reading out of text by position.
 */
package ruby;

import java.util.HashSet;

/**
 * The kanji tables that decide when a ruby reading is spoken, built on first use.
 */
public final class KanjiTables {
    public static char[] sortedKanji;
    public static HashSet<Character> kanjiSet;

    /** The reading between the positions, e.g. from after '《' up to '》'. */
    public static String readingBetween(String text, int from, int to) {
        // to is exclusive, so passing the index of '》' leaves the bracket out.
        return text.substring(from, to);
    }
}
