/*
 * Click handler for the editor's controls. Save adds or updates the typed word in the open
 * dictionary. Convert switches the reading between kana forms or lower-cases it. Any other action
 * opens the candidate dropdown on the word field.
 */
package app.dictionary;

import android.view.View;

import app.util.DialogUtils;
import app.util.TextUtil;

import java.util.Collections;

public final class EditorClickListener implements View.OnClickListener {
  public final EditorFragment fragment;
  public final int action;  // 0 = save, 1 = convert, or 2 = candidates

  public EditorClickListener(EditorFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:  // Save
        EditorFragment fragment = this.fragment;
        String w = fragment.wordEdit.getText().toString();
        DictionaryAdapter adapter = fragment.adapter;
        String reading = fragment.readingEdit.getText().toString();
        // Empty words and words containing a tab are not stored, but the list still scrolls and
        // the keyboard still hides.
        if (!w.isEmpty() && !w.contains("\t")) {
          Dictionary dictionary = adapter.dictionary;
          int index = dictionary.indexOf(w);
          // For a stored key only the value changes, so the sort order is unaffected.
          if (index >= 0) {
            ((TextEntry) dictionary.entries.get(index)).value = reading;
            dictionary.modified = true;
          } else if (dictionary instanceof RegexTable) {
            FlaggedTextEntry entry = new FlaggedTextEntry(w, reading);
            entry.flagged = true;
            dictionary.insertEntry(0, entry);
          } else {
            // Plain dictionaries are re-sorted after inserting at index 0, so indexOf's binary
            // search keeps finding entries.
            dictionary.insertEntry(0, new TextEntry(w, reading));
            Collections.sort(dictionary.entries, dictionary.comparator);
          }
          adapter.notifyDataSetChanged();
        }
        fragment.getListView();
        // Scrolls to the word's row. When the word was not stored, indexOf supplies -1.
        fragment.getListView().setSelectionFromTop(
          fragment.adapter.dictionary.indexOf(w), 0);
        DialogUtils.hideKeyboard(fragment.requireContext(), view);
        break;
      case 1:  // Convert
        EditorFragment fragment2 = this.fragment;
        String text = fragment2.readingEdit.getText().toString();
        if (!text.isEmpty()) {
          // Only the first character picks the branch. A leading hiragana character sends the
          // whole text through toKatakana, and a leading uppercase ASCII letter lower-cases all of
          // it; anything else leaves the text as it is.
          char ch = text.charAt(0);
          if (TextUtil.isHiragana(ch))
            fragment2.readingEdit.setText(TextUtil.toKatakana(text, false));
          else if (TextUtil.isKatakana(ch)) {
            StringBuilder sb = new StringBuilder(text);
            for (int j = 0; j < sb.length(); j++) {
              ch = sb.charAt(j);
              // Each character isKatakana accepts is shifted down by 96, and other mixed-in
              // characters are kept as they are.
              if (TextUtil.isKatakana(ch))
                sb.setCharAt(j, (char) (ch - 96));
            }
            fragment2.readingEdit.setText(sb.toString());
          } else if (ch >= 'A' && ch <= 'Z')
            fragment2.readingEdit.setText(text.toLowerCase());
        }
        break;
      default:
        this.fragment.wordEdit.showDropDown();
    }
  }
}
