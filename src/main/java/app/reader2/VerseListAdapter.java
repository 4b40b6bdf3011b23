/*
 * Shows TocEntry items as two-line rows, recycling row views through a VerseItemViewHolder stored
 * in each view's tag.
 */
package app.reader2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.priretec.book.TocEntry;
import com.priretec.constitution.R;

import java.util.ArrayList;

public final class VerseListAdapter extends ArrayAdapter {

    public final LayoutInflater inflater;

    public VerseListAdapter(Context context, ArrayList list) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using
        // ArrayAdapter's default one.
        super(context, 0, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        VerseItemViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Black text is set once at
        // that point and carries over when the row is reused.
        if ((view = convertView) == null) {
            view = inflater.inflate(R.layout.book_verse_list_item, parent, false);
            holder = new VerseItemViewHolder(view);
            holder.titleView.setTextColor(Color.BLACK);
            holder.subtitleView.setTextColor(Color.BLACK);
            view.setTag(holder);
        } else {
            holder = (VerseItemViewHolder) view.getTag();
        }
        TocEntry item = (TocEntry) getItem(position);
        if (item != null) {
            // Both the title and the label pass through TocEntry.toDisplayText before they are
            // shown.
            holder.titleView.setText(TocEntry.toDisplayText(item.title));
            String subtitle = TocEntry.toDisplayText(item.label);
            holder.subtitleView.setText(subtitle);
        }
        return view;
    }
}
