/*
 * Caches the title and subtitle text views of one verse list row, so the adapter can reuse them
 * without looking them up again on each bind.
 */
package app.reader2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.constitution.R;

public final class VerseItemViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;

    public VerseItemViewHolder(View view) {
        LinearLayout verseBackground;
        verseBackground = (LinearLayout) view.findViewById(R.id.verseBackground);
        titleView = (TextView) view.findViewById(R.id.verseTitle);
        subtitleView = (TextView) view.findViewById(R.id.verseSubtitle);
    }
}
