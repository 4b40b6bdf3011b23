/*
 * Mutable holder of a title, start, end and current positions, and a visibility flag.
 */
package app.listener;

public final class ViewState {
    public String title;
    public int startPosition;
    public int endPosition;
    public int currentPosition;
    public boolean visible;
}
