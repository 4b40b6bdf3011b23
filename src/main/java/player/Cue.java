/*
 * Mutable start and end fields, and nothing here keeps start at or before end.
 */
package player;

/** A stretch of the chapter audio, in ms. */
public final class Cue {
    public int start;
    public int end;
}
