/*
 * Skips a fixed number of bytes even from streams whose skip stops short.
 */
package util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class CommonUtils {
    /** Skips exactly count bytes, or throws EOFException when the stream ends first. */
    public static void skip(InputStream in, int count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                // skip may return 0 before the end, so one read tells the end of the stream (-1)
                // from a stall.
                if (in.read() < 0) throw new EOFException();
                skipped = 1;
            }
            count -= (int) skipped;
        }
    }
}
