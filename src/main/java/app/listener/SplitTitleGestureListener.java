/*
 * Gesture callbacks for a SplitTitleView in which only a double tap does anything; it is passed to
 * the activity held by the view's clickListener.
 */
package app.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.priretec.view.SplitTitleView;


public final class SplitTitleGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final SplitTitleView view;

    public SplitTitleGestureListener(SplitTitleView view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {

        // Reaches the activity only when clickListener is set.
        if (view.clickListener != null) {
            view.clickListener.activity.onTitleDoubleTap();
        }
        // Every callback returns false, so the detector reports no gesture as consumed and the
        // touch stream carries on to other handlers.
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
