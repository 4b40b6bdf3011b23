/*
 * Long-click handler for a SplitTitleView that consumes the press exactly when the view has a
 * clickListener; both modes behave alike.
 */
package app.listener;

import android.view.View;

import com.priretec.view.SplitTitleView;

public final class SplitTitleLongClickListener implements View.OnLongClickListener {

    public final SplitTitleView view;
    public final int mode;

    public SplitTitleLongClickListener(SplitTitleView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final boolean onLongClick(View v) {

        switch (mode) {
            case 0:
                // Returning false when there is no clickListener lets the default long-press
                // handling run.
                return view.clickListener != null;
            default:
                return view.clickListener != null;
        }
    }
}
