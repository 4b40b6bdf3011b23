/*
 * Builds the in-memory form of one book from its DOM element. The constructor reads the id, parses
 * the element's attributes into BookSettings, and wraps a TocEntry for each direct chapter child
 * in a ZipEntryIndex. The fields are read through their casts, as chapterCount does.
 */
package com.priretec.book;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One book of a book zip, read from a {@code <book>} element of bookinfo.xml: its id, its
 * settings, and one TocEntry per {@code <chapter>} child.
 */
public final class Book {
    /** The book id. */
    public final int a;
    /** The BookSettings. */
    public final Object b;
    /** The chapter list: a ZipEntryIndex holding TocEntry objects. */
    public final Object c;
    /** The {@code <book>} element itself. */
    public final Object d;

    public Book(Element book) {
        d = book;
        String id = book.getAttribute("id");
        // A missing id attribute comes back from getAttribute as an empty string and becomes 0; a
        // non-numeric id makes parseInt throw and the book is not built.
        a = id.isEmpty() ? 0 : Integer.parseInt(id);
        b = new BookSettings(book);
        ZipEntryIndex chapters = new ZipEntryIndex();
        chapters.entries = new ArrayList<>();
        // Only direct children are walked, so chapters nested deeper are not listed, and their
        // document order is kept.
        for (Node node = book.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "chapter".equals(node.getNodeName())) {
                chapters.entries.add(new TocEntry((Element) node));
            }
        }
        c = chapters;
    }

    /** The chapter count. */
    public int chapterCount() {
        return ((ZipEntryIndex) c).entries.size();
    }
}
