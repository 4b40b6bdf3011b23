/*
 * Plain holder for one licence, where Type names the Creative Commons variants or NONE and the
 * strings are free text that nothing here checks.
 */
package search;

/**
 * The licence of a book's text, from a {@code <license>} element of bookinfo.xml.
 */
public final class License {
    public enum Type {NONE, CC_BY_20, CC_BY_25, CC_BY_30, CC_BY_40, CC_BY_SA_20, CC_BY_SA_25, CC_BY_SA_30, CC_BY_SA_40}

    public Type type;
    public String src;
    public String author;
    public String description;
    public String source;
    public String modification;
}
