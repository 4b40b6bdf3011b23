/*
 * Starts a search when a suggestion in the search panel's drop-down is tapped, using the owner
 * fragment's search box text.
 */
package app.reader2;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of the search panel: a tapped suggestion, which the box already holds, is
 * searched at once.
 */
public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final SearchFragment owner;

    public SuggestionClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position and id are ignored, and the box text is searched instead of the list item.
        owner.search(owner.searchField.getText().toString());
    }
}
