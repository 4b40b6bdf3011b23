package ui;

import android.widget.TextView;

/**
 * Class to cache the views contained in a list row.
 */
public final class ListItemHolder {

    /** The text view of the row. */
    public TextView label;
}
