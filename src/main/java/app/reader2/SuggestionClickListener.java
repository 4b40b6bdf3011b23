package app.reader2;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of the search panel. Mode 2: a tapped suggestion, which the box already
 * holds, is searched at once.
 */
public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object owner;

    public SuggestionClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchFragment fragment = (SearchFragment) owner;
        fragment.search(fragment.searchField.getText().toString());
    }
}
