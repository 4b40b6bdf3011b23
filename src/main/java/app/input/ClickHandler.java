/*
 * Copies the tapped candidate's text into the adapter's auto-complete field, moves the cursor
 * after it and closes the candidate list.
 */
package app.input;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import app.dictionary.CandidateAdapter;

/**
 * A tapped candidate becomes the text of the field the candidates belong to, and the drop-down
 * closes.
 */
public final class ClickHandler implements View.OnClickListener {
    public final CandidateAdapter adapter;
    public final int mode;
    public final TextView view;

    public ClickHandler(CandidateAdapter adapter, int mode, TextView view) {
        this.adapter = adapter;
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        AutoCompleteTextView field = adapter.textView;
        // The text is read at tap time, so it is whatever the row view shows after its latest
        // bind.
        field.setText(view.getText());
        field.setSelection(field.length());
        field.dismissDropDown();
    }
}
