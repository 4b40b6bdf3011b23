/*
 * Text under lookup plus the slice bounds a comparator matches.
 */
package app.dictionary;

public final class SearchState {
    public final String text;
    public int start = 0;
    public int end = 0;

    public SearchState(String text) {
        this.text = text;
    }
}
