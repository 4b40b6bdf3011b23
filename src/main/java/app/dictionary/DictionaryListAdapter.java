/*
 * Binds each dictionary in a list to a row showing its entry count, title, language, enabled
 * checkbox and drag handle. Row listeners are created on every bind and read the holder's adapter
 * position only when fired, so they act on whatever row the holder shows at that moment. Selection
 * marks live in checkedItems keyed by position; ItemClickListener flips them one at a time and
 * ItemLongClickListener resets them. The marks are not shifted when rows move or are removed.
 */
package app.dictionary;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.constitution.R;

import app.dialog.CheckChangeListener;
import app.listener.ItemClickListener;
import app.listener.ItemLongClickListener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter with one row per dictionary; whether a row shows as activated comes from
 * checkedItems, keyed by position.
 */
public final class DictionaryListAdapter extends RecyclerView.Adapter {
    public final DictionaryListFragment fragment;
    public final List dictionaries;
    public final ItemTouchHelper touchHelper;
    /**
     * Holds only positions that were ever marked; a missing key reads as false.
     */
    public final SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * Keeps the caller's list itself, not a copy, so changes made through that list show up after
     * the next notify call.
     */
    public DictionaryListAdapter(ArrayList dictionaries, DictionaryListFragment fragment, ItemTouchHelper touchHelper) {
        this.dictionaries = dictionaries;
        this.fragment = fragment;
        this.touchHelper = touchHelper;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflating with attachToRoot false leaves adding the row to the RecyclerView itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictionary_list_item, parent, false);
        return new CheckedItemHolder(view);
    }

    @Override
    public final int getItemCount() {
        return dictionaries.size();
    }

    /**
     * Returns the position itself, so the value for a dictionary changes when earlier rows are
     * removed or reordered.
     */
    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        CheckedItemHolder holder = (CheckedItemHolder) h;
        // Positions never put into checkedItems show as not activated.
        holder.itemView.setActivated(checkedItems.get(position, false));
        holder.itemView.setOnClickListener(new ItemClickListener(this, 0, holder));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));

        // The list is raw, so every element must be a Dictionary or binding throws
        // ClassCastException.
        Dictionary dictionary = (Dictionary) dictionaries.get(position);
        Context context = holder.itemView.getContext();
        // The entry count comes first, e.g. 12 entries in a dictionary titled Names gives "(12)
        // Names".
        String title = "(" + dictionary.entries.size() + ") " + dictionary.getTitle();
        Locale locale = dictionary.locale;
        // A dictionary without a locale is used for every language, so the row shows the
        // any-language label and the system dictionary title, joined by a colon.
        String path = locale == null ? context.getString(R.string.anyLanguage) + ':' + context.getString(R.string.title_system_dictionary) : locale.getDisplayName();
        holder.nameView.setText(title);
        holder.pathView.setText(path);
        // The listener is set before setChecked, so binding a recycled row fires it whenever the
        // checked state differs from what the row showed before.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(dictionary, 1, holder));
        holder.checkBox.setChecked(dictionary.enabled);
        // The name and path texts follow the enabled flag, so they look enabled or disabled
        // together with the checkbox.
        holder.nameView.setEnabled(dictionary.enabled);
        holder.pathView.setEnabled(dictionary.enabled);
        // The detail view is shown only for regex tables.
        holder.detailView.setVisibility(dictionary instanceof RegexTable ? View.VISIBLE : View.GONE);
        // The locale view is shown only when the dictionary is case sensitive.
        holder.localeView.setVisibility(dictionary.caseSensitive ? View.VISIBLE : View.GONE);
        // Touches on the handle go to a DragStartListener built from this adapter and the holder.
        holder.handleView.setOnTouchListener(new DragStartListener(this, holder));
    }
}
