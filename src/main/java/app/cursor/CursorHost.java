/*
 * Declares a single conversion from a cursor's current row to a string.
 */
package app.cursor;

import android.database.Cursor;

/**
 * What a cursor filter needs from the adapter it filters for.
 */
public interface CursorHost {
	String convertToString(Cursor cursor);
}
