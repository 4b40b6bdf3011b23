/*
 * Parses the book element's attributes into fields when a BookSettings is built; attributes that
 * are missing come back from getAttribute as empty strings.
 */
package com.priretec.book;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * The settings of one book, read from the attributes of its {@code <book>} element.
 */
public final class BookSettings {
    public String name;
    /** The other book's name. */
    public String altName;
    /** The {@code classical} attribute: the book's text is classical Japanese. */
    public boolean classical;
    /** Same as classical. */
    public boolean rubyEnabled;
    /** The language of the book's text, or null when the book names none. */
    public Locale locale;
    /** The language to speak the book in. */
    public Locale defaultLocale;
    public String bookTitle;
    public String bookSubtitle;

    public BookSettings(Element book) {
        name = book.getAttribute("name");
        bookTitle = book.getAttribute("title");
        bookSubtitle = book.getAttribute("subtitle");
        // parseBoolean is true only for "true", ignoring case, so a missing or other value turns
        // both flags off.
        classical = rubyEnabled = Boolean.parseBoolean(book.getAttribute("classical"));
        String tag = book.getAttribute("locale");
        // A missing locale attribute gives null, not a locale built from an empty tag.
        locale = tag.isEmpty() ? null : Locale.forLanguageTag(tag);
        // Falls back to the device's default locale, so defaultLocale is never null even when
        // locale is.
        defaultLocale = locale != null ? locale : Locale.getDefault();
    }
}
