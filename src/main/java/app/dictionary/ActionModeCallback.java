/*
 * Holds a list fragment and its adapter for a contextual action mode. When the mode ends, it
 * clears the fragment's actionMode reference and redraws every row. Creation is accepted, item
 * clicks are reported as handled, and preparation reports that the menu did not change.
 */
package app.dictionary;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class ActionModeCallback implements ActionMode.Callback {
    public final DictionaryListFragment fragment;
    public final DictionaryListAdapter adapter;

    public ActionModeCallback(DictionaryListFragment dictionaryListFragment, DictionaryListAdapter adapter) {
        fragment = dictionaryListFragment;
        this.adapter = adapter;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        fragment.actionMode = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }
}
