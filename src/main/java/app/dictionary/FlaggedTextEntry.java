/*
 * Adds a flag to a text entry, written as a third tab column of 1 or 0.
 */
package app.dictionary;

public final class FlaggedTextEntry extends TextEntry {
    public boolean flagged;

    public FlaggedTextEntry(String key, String value) {
        super(key, value);
    }

    @Override
    public final String toLine() {
        return value + '\t' + key + '\t' + (flagged ? '1' : '0');
    }
}
