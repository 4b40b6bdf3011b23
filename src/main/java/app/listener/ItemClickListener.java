package app.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.CheckedItemHolder;
import app.dictionary.DictionaryAdapter2;
import app.dictionary.DictionaryListFragment;

/**
 * A tap on a dictionary row opens its entries; while the list is in selection mode it checks or
 * unchecks the row instead.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final DictionaryAdapter2 adapter;
    public final int mode;
    public final CheckedItemHolder holder;

    public ItemClickListener(DictionaryAdapter2 adapter, int mode, CheckedItemHolder holder) {
        this.adapter = adapter;
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        DictionaryListFragment fragment = adapter.fragment;
        if (fragment.actionMode != null) {
            adapter.checkedItems.put(position, !adapter.checkedItems.get(position, false));
            adapter.notifyItemChanged(position);
        } else {
            fragment.selectIndex(position);
        }
    }
}
