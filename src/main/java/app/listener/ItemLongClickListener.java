/*
 * Makes a long-pressed row the only marked one and tells the fragment to select it at that
 * position.
 */
package app.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.CheckedItemHolder;
import app.dictionary.DictionaryListAdapter;

/**
 * A long press selects a dictionary row, marked as activated, without opening its entries, so
 * Edit and Delete act on it.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final DictionaryListAdapter adapter;
    public final CheckedItemHolder holder;

    public ItemLongClickListener(DictionaryListAdapter adapter, CheckedItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            // Returning false leaves the event unconsumed when the row has no position.
            return false;
        }
        adapter.fragment.selectAt(position);
        adapter.checkedItems.clear();
        adapter.checkedItems.put(position, true);
        // The whole list is rebound because any row may have lost its mark when the map was
        // cleared.
        adapter.notifyDataSetChanged();
        // Returning true consumes the press, so the row's click listener does not also run.
        return true;
    }
}
