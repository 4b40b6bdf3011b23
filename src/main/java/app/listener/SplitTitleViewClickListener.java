/*
 * Holds the MainActivity given at construction, fixed for its lifetime; it declares no methods of
 * its own.
 */
package app.listener;

import com.priretec.constitution.MainActivity;

/**
 * Holds the activity that the reader's title bar reports to: a click on the title reaches its
 * reader fragment, the right button its drawer, and a double tap the activity itself.
 */
public final class SplitTitleViewClickListener {
    public final MainActivity activity;

    public SplitTitleViewClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
