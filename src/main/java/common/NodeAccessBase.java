package common;

import com.priretec.book.TocEntry;

public final class NodeAccessBase {
    public static String toDisplayText(String text) {
        return TocEntry.toDisplayText(text);
    }
}
