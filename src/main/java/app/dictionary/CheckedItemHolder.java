/*
 * Caches the child views of one dictionary row for a RecyclerView. Binding code can then set the
 * title, check state, word count, locale, path and handle without looking them up again.
 */
package app.dictionary;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.priretec.view.CheckedLinearLayout;
import com.priretec.constitution.R;

import androidx.recyclerview.widget.RecyclerView;

public final class CheckedItemHolder extends RecyclerView.ViewHolder {
  public final TextView nameView;
  public final CompoundButton checkBox;
  public final TextView detailView;
  public final TextView localeView;
  public final TextView pathView;
  public final View handleView;

  public CheckedItemHolder(View view) {
    // super stores the item view. Every lookup assumes the inflated layout has these ids, and
    // findViewById leaves a field null when an id is missing.
    super(view);
    CheckedLinearLayout tile = (CheckedLinearLayout) view.findViewById(R.id.dictionary_layout);
    nameView = (TextView) view.findViewById(R.id.dictionary_title);
    checkBox = (CompoundButton) view.findViewById(R.id.check_box);
    // The detail text is taken from the word_count view.
    detailView = (TextView) view.findViewById(R.id.word_count);
    localeView = (TextView) view.findViewById(R.id.locale_name);
    pathView = (TextView) view.findViewById(R.id.path);
    handleView = view.findViewById(R.id.handler);
  }
}
