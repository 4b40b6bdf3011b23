/*
 * Publishes one shared DictionaryManager subclass instance, set up in the static initializer with
 * allowClassic true before INSTANCE is assigned.
 */
package app.dictionary;

/**
 * The user's dictionaries, built once at class load, with the classical filter switched off.
 */
public final class DictionaryStore extends DictionaryManager {
    public static final DictionaryStore INSTANCE;

    static {
        DictionaryStore store = new DictionaryStore();
        store.allowClassic = true;
        INSTANCE = store;
    }
}
