/*
 * Forwards each toolbar menu click to the dictionary manager fragment and returns its result,
 * which tells the toolbar whether the click was consumed.
 */
package menu;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.priretec.dictionary.DictionaryManagerFragment;

/**
 * Passes the dictionary manager's toolbar menu clicks to the manager fragment.
 */
public final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    public final DictionaryManagerFragment fragment;

    public MenuItemClickListener(DictionaryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return fragment.onMenuItemClick(item);
    }
}
