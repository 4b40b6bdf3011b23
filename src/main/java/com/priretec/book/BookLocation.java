package com.priretec.book;

import java.io.Serializable;

/**
 * Labelled start..end range at a nesting level. The note starts empty.
 */
public final class BookLocation implements Serializable {
	public String label;
	public int level;
	public int start;
	public int end;
	public String note;
	public BookLocation(final String label, final int start, final int end, final int level) {
		note = "";
		this.label = label;
		this.start = start;
		this.end = end;
		this.level = level;
	}
}
