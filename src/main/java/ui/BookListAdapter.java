package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.TextUtil;

import com.priretec.book.BookLocation;
import com.priretec.constitution.R;

import com.priretec.book.TocEntry;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Adapter listing book locations with matches of the search string highlighted.
 */
public final class BookListAdapter extends ArrayAdapter<BookLocation> {

    /**
     * Must be non-null before any row is drawn, since getView calls isEmpty on it. It is used as a
     * plain text, not as a regular expression.
     */
    public String        query; // the current search string
    public boolean caseSensitive; // match the search string case-sensitively
    public final int layoutResId; // the row layout resource
    public final LayoutInflater inflater; // to create view holder

    /**
     * Create this new adapter to cache the list rows.
     */
    public BookListAdapter(Context context, ArrayList<BookLocation> list) {
        super(context, R.layout.list_item_highlight);
        layoutResId = R.layout.list_item_highlight;

        // Load the search results into this array adapter.
        for (BookLocation match : list) add(match);

        // Keep the inflater used to create the rows.
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {


        ListItemHolder holder;
        if (null == convertView) {
            convertView = this.inflater.inflate(this.layoutResId, null);
            holder = new ListItemHolder();

            // Obtain these view references once then cache them in a holder.
            final TextView reference = (holder.label = (TextView)convertView.findViewById(android.R.id.text1));
            // Opaque dark grey. The alpha byte 0xFF is needed, because a zero alpha would make the
            // text invisible.
            reference.setTextColor(0xFF333333);

            // The holder is kept in the tag so a recycled convertView skips findViewById.
            convertView.setTag(holder);
        } else holder = (ListItemHolder)convertView.getTag();

        // Display the location's label.
        final BookLocation match = this.getItem(position);
        if (null != match) {
            try {
                String label = match.label;
                if (null == label) label = "";
                // The built label and note are stored back into the item, so later calls reuse
                // them unless the built label is empty too.
                if (label.isEmpty()) {
                    // Build the label and note for locations that have none yet.
                    final BookLocation location = JapaneseBookLoader.INSTANCE.buildReference(
                            this.getContext(), match.bookId, match.chapter, match.verse
                    );
                    label = location.label;
                    if (null == label) label = "";
                    match.label = label;
                    match.note = location.note;
                }
            }
            catch (Exception xx) {
                // A failed build is only logged, and the row is still drawn with whatever label
                // the item holds.
                xx.printStackTrace();
            }

            String        text = match.note;
            final String query = this.query;
            String label = match.label;
            if (null == label) label = "";
            String highlight = TocEntry.toDisplayText(label);

            if (!query.isEmpty()) {
                // An invalid pattern is caught, and the label is then shown without highlighting.
                try {
                    // This branch inserts the query text itself, while the case-insensitive branch
                    // keeps each match as found through $0.
                    if (this.caseSensitive) {
                        // Mark the matches of the search string as given.
                        highlight = highlight.replaceAll(Pattern.quote(query), Matcher.quoteReplacement("<font color='red'>" + query + "</font>"));
                    }
                    else {
                        Pattern substring = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = substring.matcher(highlight);
                        highlight = matcher.replaceAll("<font color='red'>$0</font>");
                    }
                    text += highlight;
                }
                catch (PatternSyntaxException ignored) { text += highlight; }
            }
            else text += highlight;

            // Replace newlines in the label text with HTML breaks.
            text = text.replaceAll("\n", "<br>");

            // Show the text as HTML.
            holder.label.setText(TextUtil.toSpanned(text));
        }
        return convertView;
    }
}
