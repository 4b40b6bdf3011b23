/*
 * Combines two things: static click and text helpers used across the app, and abstract operations
 * on Barrier and WaitNode fields. The abstract methods are left to subclasses.
 */
package common;

import android.os.SystemClock;

import com.priretec.book.TocEntry;

import concurrent.Barrier;
import concurrent.State;
import concurrent.WaitNode;

/**
 * Atomic access to a barrier's waiters, value and state, and to a waiter's fields; and the app's
 * shared static text and click helpers.
 */
public abstract class NodeAccessBase {

    /** When the last click was let through, in SystemClock.elapsedRealtime() milliseconds. */
    public static long lastClickTime = Long.MIN_VALUE / 2;

    /**
     * Click guard: a click within 500 ms of the last one let through is refused, so a double tap
     * acts once.
     */
    public static boolean isClickAllowed() {
        // The clock counts time since boot, so changing the wall clock does not affect the 500 ms
        // guard.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500L) {
            // A refused click leaves lastClickTime unchanged; for example, clicks at 1000, 1300
            // and 1600 ms let through the first and the third, because 1300 - 1000 = 300 is under
            // 500 but 1600 - 1000 = 600 is not.
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static String toDisplayText(String text) {
        // Delegates to TocEntry.toDisplayText.
        return TocEntry.toDisplayText(text);
    }

    public abstract void setThread(WaitNode threadNode, Thread value);

    public abstract void setNext(WaitNode nextNode, WaitNode next);

    public abstract boolean compareAndSetHead(Barrier barrier, WaitNode value, WaitNode update);

    public abstract boolean compareAndSetItem(Barrier barrier, Object value, Object update);

    public abstract boolean compareAndSetState(Barrier node, State state);
}
