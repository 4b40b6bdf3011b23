/*
 * Holds one sentence's text with start and end times in milliseconds.
 */
package com.priretec.book;

public final class Sentence {
    public int startTime;
    public int endTime;
    public String text;
}
