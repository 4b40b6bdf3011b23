/*
 * Click handler for a SplitTitleView whose mode picks the action. Mode 0 forwards a title click to
 * the activity's book reader fragment, and any other value opens the activity's drawer from the
 * end edge. Both do nothing while the view has no clickListener. Otherwise they set the selection
 * background, act, then restore the content background color.
 */
package app.listener;

import android.view.Gravity;
import android.view.View;

import com.priretec.constitution.R;
import com.priretec.view.SplitTitleView;


import androidx.core.content.ContextCompat;

public final class SplitTitleClickListener implements View.OnClickListener {

    public final SplitTitleView view;
    public final int mode;

    public SplitTitleClickListener(SplitTitleView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                if (view.clickListener != null) {
                    v.setBackgroundResource(R.drawable.selection_view_background);
                    view.clickListener.activity.bookReaderFragment.onTitleClick();
                    v.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.contentBackgroundColor));
                }

                break;
            default:
                if (view.clickListener != null) {
                    v.setBackgroundResource(R.drawable.selection_view_background);
                    view.clickListener.activity.drawerLayout.openDrawer(Gravity.END);
                    v.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.contentBackgroundColor));
                }
                break;
        }
    }
}
