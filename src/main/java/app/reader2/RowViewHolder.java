package app.reader2;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//Holds the views of a file list row
public final class RowViewHolder{
    /**
     * Filled once per inflated row and kept as the row's tag for reuse.
     */
    public TextView label;
    public ImageView icon;
    public LinearLayout row;
}
