package androidx.fragment.app;

import android.view.View;
import android.widget.AdapterView;

import app.reader2.SearchFragment;

/**
 * Item click listener of the search panel. Mode 2: a tapped suggestion, which the box already
 * holds, is searched at once.
 */
public final class Q_2 implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object owner;

    public Q_2(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchFragment fragment = (SearchFragment) owner;
        fragment.search(fragment.searchField.getText().toString());
    }
}
