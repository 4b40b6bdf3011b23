/*
 * Shows the rows of a Cursor in a list, and subclasses create, bind and name each row's view.
 * swapCursor moves the ChangeObserver and ChangeForwarder from the old cursor to the new one,
 * resets the _id column index and dataValid, and closes the replaced cursor. The count, item and
 * view methods read that shared cursor and answer zero or null while dataValid is false, except
 * getView, which throws.
 */
package app.cursor;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

public abstract class CursorAdapter extends BaseAdapter implements Filterable, CursorHost {

	public boolean autoRequery;

	/**
	 * Every getter moves this shared cursor before reading it.
	 */
	public Cursor cursor;
	public boolean dataValid;
	/**
	 * Index of the _id column, or -1 when there is no cursor.
	 */
	public int rowIdColumn;

	public ChangeForwarder dataSetObserver;
	public ChangeObserver changeObserver;

	public AdapterFilter filter;

	public abstract String convertToString(Cursor cursor);
	public abstract void bindView(View view, Cursor cursor);
	public abstract View newView(ViewGroup parent);

	public void swapCursor(Cursor cursor2) {
		Cursor cursor1 = this.cursor;
		// Swapping in the same cursor does nothing, and clearing cursor1 keeps it from being
		// closed below.
		if (cursor2 == cursor1) {
			cursor1 = null;
		} else {
			if (cursor1 != null) {
				if (changeObserver != null) {
					cursor1.unregisterContentObserver(changeObserver);
				}
				if (dataSetObserver != null) {
					cursor1.unregisterDataSetObserver(dataSetObserver);
				}
			}
			this.cursor = cursor2;
			if (cursor2 != null) {
				if (changeObserver != null) {
					cursor2.registerContentObserver(changeObserver);
				}
				if (dataSetObserver != null) {
					cursor2.registerDataSetObserver(dataSetObserver);
				}
				// Throws IllegalArgumentException if the new cursor lacks an _id column; by then
				// observers are registered and the field is already set.
				rowIdColumn = cursor2.getColumnIndexOrThrow("_id");
				dataValid = true;
				notifyDataSetChanged();
			} else {
				rowIdColumn = -1;
				dataValid = false;
				notifyDataSetInvalidated();
			}
		}
		// the previous cursor is closed once it has been replaced
		if (cursor1 != null) {
			cursor1.close();
		}
	}

	@Override
	public final int getCount() {
		if (dataValid && cursor != null) {
			return cursor.getCount();
		} else {
			return 0;
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// While the data is invalid, this returns null instead of a view.
		if (dataValid) {
			cursor.moveToPosition(position);
			if (convertView == null) {
				view = newView(parent);
			} else {
				view = convertView;
			}
			bindView(view, cursor);
		}
		return view;
	}

	@Override
	public final Filter getFilter() {
		if (filter == null) {
			// The default constructor gives kind 0, the cursor branch.
			AdapterFilter newFilter = new AdapterFilter();
			newFilter.owner = this;
			filter = newFilter;
		}
		return filter;
	}

	@Override
	public final Object getItem(int position) {
		if (dataValid && cursor != null) {
			cursor.moveToPosition(position);
			// Returns the cursor itself at that row; a later move changes what the caller reads.
			return cursor;
		} else {
			return null;
		}
	}

	@Override
	public final long getItemId(int position) {
		if (dataValid && cursor != null && cursor.moveToPosition(position)) {
			// Gives 0 when the data is invalid or the position is out of range.
			return cursor.getLong(rowIdColumn);
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!dataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position ".concat(String.valueOf(position)));
		}
		View view = (convertView == null) ? newView(parent) : convertView;
		bindView(view, cursor);
		return view;
	}
}
