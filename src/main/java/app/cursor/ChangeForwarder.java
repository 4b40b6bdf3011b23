package app.cursor;

import android.database.DataSetObserver;

import androidx.appcompat.widget.ListPopupWindow;

import app.dictionary.EditorFragment;

/**
 * Routes cursor notifications to one of three targets, chosen by kind: 0 for a CursorAdapter, 1
 * for a ListPopupWindow, any other value for an EditorFragment.
 */
public final class ChangeForwarder extends DataSetObserver {

	public final int kind;
	public final Object target;

	public ChangeForwarder(int kind, Object target) {
		super();
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onChanged() {
		switch (kind) {
			case 0: { //CursorAdapter
				CursorAdapter adapter = (CursorAdapter) target;
				// The flag is set before notifying, so observers that call getCount see the new
				// rows.
				adapter.dataValid = true;
				adapter.notifyDataSetChanged();
				break;
			}
			case 1: { //popup window
				ListPopupWindow popup = (ListPopupWindow) target;
				if (popup.isShowing()) {
					popup.show();
				}
				break;
			}
			default: { //EditorFragment
				((EditorFragment) target).updateButtons();
				break;
			}
		}
	}

	@Override
	public void onInvalidated() {
		switch (kind) {
			case 0: {
				CursorAdapter adapter = (CursorAdapter) target;
				adapter.dataValid = false;
				adapter.notifyDataSetInvalidated();
				break;
			}
			case 1: {
				((ListPopupWindow) target).dismiss();
				break;
			}
			default: {
				// The base DataSetObserver method does nothing, so an EditorFragment ignores
				// invalidation.
				super.onInvalidated();
				break;
			}
		}
	}
}
