/*
 * Pairs a fixed key with a changeable value. toLine writes the value, a tab, then the key: key a
 * with value b gives "b<tab>a".
 */
package app.dictionary;

public class TextEntry {
    public final String key;
    public String value;

    public TextEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String toLine() {
        return value + '\t' + key;
    }

    public String describe() {
        return toLine();
    }
}
