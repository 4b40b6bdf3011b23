/*
 * Caches one entry row's views. DictionaryAdapter keeps the holder in the row's tag, so recycled
 * rows skip the lookups, and it hides the check box and option group for dictionaries that are not
 * a RegexTable.
 */
package app.dictionary;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priretec.constitution.R;

public final class EntryViewHolder {
  public final CheckBox checkBox;
  public final TextView headwordView;
  public final TextView readingView;
  public final View optionsView;
  public final View removeButton;

  public EntryViewHolder(View view) {
    headwordView = (TextView) view.findViewById(R.id.text1);
    readingView = (TextView) view.findViewById(R.id.text2);
    checkBox = (CheckBox) view.findViewById(R.id.entry_check);
    optionsView = view.findViewById(R.id.group);
    removeButton = view.findViewById(R.id.remover);
  }
}
