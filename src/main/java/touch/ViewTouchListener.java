/*
 * Lets a view pass its touch events to an owner's gesture detectors. The mode fixed at
 * construction picks the owner type and how the event is handled.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

import com.priretec.view.DocumentView;
import com.priretec.view.SplitTitleView;

/**
 * Mode 1: the document view's page feeds its pinch detector and still scrolls. Mode 2: the title
 * bar's layout feeds the bar's gesture detector (double tap) and hands the same events on to the
 * split pane around the bar, so the bar can still be dragged.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object owner;

    public ViewTouchListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // owner must be a DocumentView in mode 1 and a SplitTitleView in every other mode, or the
        // cast throws ClassCastException.
        switch (mode) {
            case 1: {
                DocumentView view = (DocumentView) owner;
                // The pinch detector may be null, and then events go straight to the page.
                if (view.scaleGestureDetector != null) {
                    view.scaleGestureDetector.onTouchEvent(event);
                }
                // False lets the WebView scroll and click as usual.
                return false;
            }
            default: {
                SplitTitleView view = (SplitTitleView) owner;
                // Unlike the pinch detector, gestureDetector is used without a null check.
                view.gestureDetector.onTouchEvent(event);
                // The whole gesture is kept here, so the detector sees the taps' UP events.
                if (view.getParent() instanceof View.OnTouchListener) {
                    ((View.OnTouchListener) view.getParent()).onTouch(view, event);
                }
                return true;
            }
        }
    }
}
