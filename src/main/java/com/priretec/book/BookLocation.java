package com.priretec.book;

import java.io.Serializable;

/**
 * A labelled place in a book: its book id, chapter and verse. The note starts empty.
 */
public final class BookLocation implements Serializable {
	public String label;
	public int verse;
	public int bookId;
	public int chapter;
	public String note;
	public BookLocation(final String label, final int bookId, final int chapter, final int verse) {
		note = "";
		this.label = label;
		this.bookId = bookId;
		this.chapter = chapter;
		this.verse = verse;
	}
}
