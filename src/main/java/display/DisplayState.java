package display;

/**
 * Display state shared by the activity and the reader.
 */
public final class DisplayState {
    /** Whether the immersive full screen mode is on. */
    public static boolean fullScreen;
}
