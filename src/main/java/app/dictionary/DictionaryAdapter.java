/*
 * ListView adapter that reads a Dictionary's entries directly by position. Each row shows an
 * entry's key and value and has a remove button wired to DeleteClickListener. Item ids are list
 * positions, so they shift whenever entries are inserted or removed.
 */
package app.dictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priretec.constitution.R;

public final class DictionaryAdapter extends BaseAdapter {
  public final Dictionary dictionary;
  public final LayoutInflater inflater;

  public DictionaryAdapter(Context context, Dictionary dictionary) {
    this.dictionary = dictionary;
    inflater = (LayoutInflater) context.getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final int getCount() { return dictionary.entries.size(); }

  @Override
  public final long getItemId(int position) { return position; }

  @Override
  public final Object getItem(int position) {
    return dictionary.entries.get(position);
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    final Dictionary dictionary = this.dictionary;
    EntryViewHolder holder;
    if (view == null) {
      view = inflater.inflate(R.layout.entry_item, parent, false);
      holder = new EntryViewHolder(view);
      // The options group and check box are hidden for non-RegexTable dictionaries, and only when
      // a row is first inflated. A recycled row keeps that choice, which holds because the
      // dictionary field never changes.
      if (!(dictionary instanceof RegexTable)) {
        holder.optionsView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
      }
      view.setTag(holder);
    } else
      holder = (EntryViewHolder) view.getTag();
    TextEntry entry = (TextEntry) dictionary.entries.get(position);
    // A fresh listener on every bind keeps the captured position equal to the row's current
    // position after recycling.
    holder.removeButton.setOnClickListener(
      new DeleteClickListener(this, position));
    holder.headwordView.setText(entry.key);
    holder.readingView.setText(entry.value);
    return view;
  }
}
