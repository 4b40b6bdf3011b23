package app.reader2;

/**
 * The activity the player reports to (MainActivity).
 */
public interface PlaybackState {
}
