/*
 * Maps the 1-based repeat modes to 0-based indexes, e.g. BOOK 3 becomes 2; getIndex gives the same
 * result.
 */
package app.playback;

/** The repeat modes, kept as ints: NORMAL 1, CHAPTER 2, BOOK 3. */
public final class PlayModes {
    public static final int NORMAL = 1;
    public static final int CHAPTER = 2;
    public static final int BOOK = 3;

    public static int ordinal(int mode) {
        return mode - 1;
    }

    public static int getIndex(int mode) {
        return ordinal(mode);
    }
}
