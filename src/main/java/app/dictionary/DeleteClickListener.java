/*
 * Handles a row's remove button. It deletes the entry at the position captured when the row was
 * bound, calls the dictionary's change hook and refreshes the list. Any exception, such as a stale
 * position, is only logged.
 */
package app.dictionary;

import android.view.View;

import app.util.Logger;

public final class DeleteClickListener implements View.OnClickListener {
  public final DictionaryAdapter adapter;
  public final int position;

  public DeleteClickListener(DictionaryAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClick(View v) {
    DictionaryAdapter adapter = this.adapter;
    int position = this.position;
    Dictionary dictionary = adapter.dictionary;
    try {
      dictionary.removeEntry(position);
      dictionary.onEntriesChanged();
      adapter.notifyDataSetChanged();
    } catch (Exception e) {
      Logger.log(6, adapter, " e:" + e);
    }
  }
}
