package app.dictionary;

/**
 * A shared instance built once at class load, with case-sensitive matching switched on.
 */
public final class CaseInsensitiveTable extends DictionaryManager {
    public static final CaseInsensitiveTable INSTANCE;

    static {
        CaseInsensitiveTable table = new CaseInsensitiveTable();
        table.allowClassic = true;
        INSTANCE = table;
    }
}
