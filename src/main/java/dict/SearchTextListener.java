/*
 * A callback interface that is handed a sentence text as a string.
 */
package dict;

/**
 * Implemented by a fragment of the dictionary manager that wants each sentence the reader is about
 * to speak.
 */
public interface SearchTextListener {
    void onSearchTextChanged(String text);
}
