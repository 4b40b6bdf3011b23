package app.dictionary;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the owning list fragment.
 */
public final class DictionaryTouchCallback extends ItemTouchHelper.Callback {
    public final DictionaryListFragment fragment;

    public DictionaryTouchCallback(DictionaryListFragment fragment) {
        this.fragment = fragment;
    }

    /** Rows are dragged up and down from their handle; there is no swipe. */
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return false;
    }

    /** Moves the dictionary in the manager's list, whose order is the lookup order. */
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        java.util.ArrayList dictionaries = fragment.manager.dictionaries;
        dictionaries.add(to, dictionaries.remove(from));
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /** At the end of a drag the list is refreshed and the new order saved. */
    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        fragment.refreshList();
    }
}
