/*
 * Feeds the word field's candidate dropdown. EditorFragment.showCandidates sets fullList to every
 * candidate and passes one adapter item per group of three. Each dropdown row then fills its top,
 * middle and bottom text views with three consecutive fullList entries.
 */
package app.dictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.priretec.constitution.R;

import app.cursor.AdapterFilter;

import app.input.ClickHandler;

import java.util.ArrayList;
import java.util.List;

public final class CandidateAdapter extends ArrayAdapter {
  public ArrayList fullList;
  public AutoCompleteTextView textView;

  public @Override Filter getFilter() {
    return new AdapterFilter(this, 2);
  }

  @Override
  public final View getView(int idx, View child, ViewGroup parent) {
    // Recycled rows are reused as they are, and every text and click handler is reset below, so no
    // stale candidate stays in a reused row.
    if (child == null)
      child = LayoutInflater.from(this.getContext()).inflate(R.layout.floating_candidate_panel, parent, false);
    final int[] ids = {R.id.top, R.id.middle, R.id.bottom};
    for (int i = 0; i < ids.length; i++) {
      // Row idx covers fullList[idx*3] through fullList[idx*3+2]. With 7 candidates, row 2 shows
      // fullList[6] and leaves its middle and bottom views blank.
      int listIdx = (idx * ids.length) + i;
      final TextView t = (TextView) child.findViewById(ids[i]);
      t.setText(listIdx < fullList.size() ? (CharSequence) fullList.get(listIdx) : "");
      t.setOnClickListener(new ClickHandler(this, 1, t));
    }
    return child;
  }

  public CandidateAdapter(Context context, int resource, List objects) {
    super(context, resource, objects);
  }
}
