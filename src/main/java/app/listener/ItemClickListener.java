/*
 * Handles a tap on a dictionary row: while the fragment has an action mode, it flips that row's
 * mark in the adapter's checkedItems; otherwise it asks the fragment to select the row.
 */
package app.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.CheckedItemHolder;
import app.dictionary.DictionaryListAdapter;
import app.dictionary.DictionaryListFragment;

/**
 * A tap on a dictionary row opens its entries; while the list is in selection mode it checks or
 * unchecks the row instead.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final DictionaryListAdapter adapter;
    public final int mode;
    public final CheckedItemHolder holder;

    public ItemClickListener(DictionaryListAdapter adapter, int mode, CheckedItemHolder holder) {
        this.adapter = adapter;
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int position = holder.getAdapterPosition();
        // NO_POSITION means the holder has no current row, as during a removal, so the tap is
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        DictionaryListFragment fragment = adapter.fragment;
        if (fragment.actionMode != null) {
            adapter.checkedItems.put(position, !adapter.checkedItems.get(position, false));
            // Rebinding just this row updates its activated state from the flipped mark.
            adapter.notifyItemChanged(position);
        } else {
            fragment.selectIndex(position);
        }
    }
}
