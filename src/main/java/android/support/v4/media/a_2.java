package android.support.v4.media;

import android.content.Context;

/**
 * Small static helpers the shrinker merged into one class.
 */
public final class a_2 {
    /** Joins two strings. */
    public static String f(String a, String b) {
        return a + b;
    }

    /** Left over from a listener cast on attach; there is no listener to take. */
    public static void k(Context context) {
    }
}
