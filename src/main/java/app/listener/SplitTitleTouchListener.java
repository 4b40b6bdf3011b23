/*
 * Gives touch feedback on a SplitTitleView: the selection background appears on press, and the
 * content background color returns on release or cancel.
 */
package app.listener;

import android.view.MotionEvent;
import android.view.View;

import com.priretec.constitution.R;
import com.priretec.view.SplitTitleView;

import androidx.core.content.ContextCompat;

public final class SplitTitleTouchListener implements View.OnTouchListener {

    public final SplitTitleView view;

    public SplitTitleTouchListener(SplitTitleView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits, so the action compares equal to the plain action
        // constants.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundResource(R.drawable.selection_view_background);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.contentBackgroundColor));
                break;
        }

        // Returning false leaves the event unconsumed, so click and long-click listeners on the
        // same view still fire.
        return false;
    }
}
