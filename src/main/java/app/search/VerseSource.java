/*
 * Supplies the search box's drop-down of words. The full word list is kept in items, but getCount
 * and getItem read only filteredItems, so the drop-down shows what filtering last produced.
 * getFilter hands this adapter to a new AdapterFilter of kind 1.
 */
package app.search;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import app.cursor.AdapterFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Suggestions for the search box: the book's word list, filtered by AdapterFilter kind 1.
 */
public class VerseSource extends ArrayAdapter<String> {
    public final ArrayList<String> items = new ArrayList<>();
    public final ArrayList<String> meanings = new ArrayList<>();
    /**
     * Starts empty, so the adapter shows nothing until filteredItems is filled, whatever items
     * holds.
     */
    public ArrayList filteredItems = new ArrayList<>();
    public Locale locale;
    public Object listener;

    public VerseSource(Context context, String[] words) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        // A null array leaves the word list empty instead of failing.
        if (words != null) {
            Collections.addAll(items, words);
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public String getItem(int position) {
        return (String) filteredItems.get(position);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter bound to this adapter.
        return new AdapterFilter(this, 1);
    }
}
