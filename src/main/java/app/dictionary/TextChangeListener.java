/*
 * Text watcher shared by two fragments and chosen by kind. Kind 0 serves EditorFragment and
 * refreshes its buttons after every edit. Any other kind serves SearchFragment and manages its
 * clear button, whose tag holds the state: "drop" while the field is empty and the button is
 * hidden, and "clear" once text exists. The first character typed from the empty or untagged state
 * sets the clear icon, puts the verse adapter on the search field and shows the button.
 */
package app.dictionary;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.ListFragment;

import app.reader2.SearchFragment;

public final class TextChangeListener implements TextWatcher {
  public final ListFragment owner;
  public final int kind;  // See #onTextChanged

  public TextChangeListener(ListFragment owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  private final void afterChange(Editable text) {}

  private final void beforeChange(int start, int count, int after,
    CharSequence s) {}

  private final void changeAt(int start, int count, int after,
    CharSequence s) {}

  private final void changeSequence(int start, int count, int after,
    CharSequence s) {}

  @Override
  public final void afterTextChanged(Editable text) {
    int kind = this.kind;
    switch (kind) {
      case 0: ((EditorFragment) owner).updateButtons();
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count,
    int after) {
    int kind = this.kind;
    switch (kind) {

    }
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int before,
    int count) {
    switch (kind) {
      case 0:
        break;
      default:
        int len = text.length();
        SearchFragment fragment = (SearchFragment) owner;
        if (len == 0) {
          fragment.clearButton.setTag("drop");
          fragment.clearButton.setVisibility(View.INVISIBLE);
        } else {
          Object type = fragment.clearButton.getTag();
          // Reference comparison matches because the tag set above is the same interned "drop"
          // literal.
          if (type == null || type == "drop") {
            fragment.clearButton.setImageResource(
              android.R.drawable.ic_menu_close_clear_cancel);
            fragment.searchField.setAdapter(fragment.getVerseSource());
            fragment.clearButton.setVisibility(View.VISIBLE);
          }
          fragment.clearButton.setTag("clear");
        }
    }
  }
}
