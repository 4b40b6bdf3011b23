/*
 * Adds nothing to ContentObserver; the Handler passed in decides which thread receives its change
 * callbacks.
 */
package app.cursor;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * The content observer a CursorAdapter registers on its cursor.
 */
public class ChangeObserver extends ContentObserver {
	public ChangeObserver(Handler handler) {
		super(handler);
	}
}
