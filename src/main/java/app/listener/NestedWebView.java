/*
 * WebView that acts as a nested-scrolling child and hands vertical drags to a scrolling parent
 * through a NestedScrollingChildHelper. onTouchEvent works on a copy of each event. On down it
 * resets the offset and starts a vertical nested scroll. On move it offers the drag to the parent
 * before and after itself, and shifts the copy by however far the parent moved this view. On up or
 * cancel it stops the nested scroll. atBottom is set when an overscroll is clamped at a positive
 * vertical position, and cleared when the content scrolls back up.
 */
package app.listener;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public final class NestedWebView extends WebView implements NestedScrollingChild {
    
    /**
     * The helper writes this view's window offset here after each dispatch; index 1 holds the
     * vertical shift.
     */
    public final int[] scrollOffset = new int[2];
    /**
     * dispatchNestedPreScroll fills this with how much of the drag the parent consumed; index 1 is
     * vertical.
     */
    public final int[] scrollConsumed = new int[2];
    public final NestedScrollingChildHelper childHelper;
    /**
     * Last touch y, corrected for parent movement so the next delta does not count that movement
     * again.
     */
    public int lastY;
    /**
     * Total vertical shift the parent applied during the current gesture. It is added to each
     * event so the WebView sees steady coordinates.
     */
    public int nestedYOffset;
    public boolean atBottom = false;

    public NestedWebView(Context context) {
        super(context, null, android.R.attr.webViewStyle);
        // The helper must exist before setNestedScrollingEnabled runs, because the override
        // forwards the call to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        // Type 0 asks about touch-driven nested scrolling only.
        return childHelper.hasNestedScrollingParent(0);
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        if (scrollY > 0 && clampedY && !atBottom) {
            atBottom = true;
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);

        // A smaller top position means the content moved back toward its start, so it is no longer
        // at the bottom.
        if (t < oldt) {
            atBottom = false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (!childHelper.isNestedScrollingEnabled()) return super.onTouchEvent(event);

        // The copy is shifted by offsetLocation and recycled below, which leaves the caller's
        // event untouched.
        final MotionEvent e = MotionEvent.obtain(event);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) nestedYOffset = 0;
        // Raw y before any offset is applied; lastY and the move delta are both based on it.
        int eventY = (int) e.getY();
        e.offsetLocation(0, nestedYOffset);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy: from y 500 to 480, dy is 20, and if the
                // parent consumes 8 of it, 12 remain for this view.
                int dy = lastY - eventY;

                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    dy -= scrollConsumed[1];
                    e.offsetLocation(0, -scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }

                lastY = eventY - scrollOffset[1];
                if (dispatchNestedScroll(0, scrollOffset[1], 0, dy, scrollOffset)) {

                    e.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastY = eventY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
        }
        boolean handled = super.onTouchEvent(e);
        e.recycle();
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Disabling stops any nested scroll in progress first.
        childHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes, 0);
    }

    @Override
    public final void stopNestedScroll() {
        childHelper.stopNestedScroll(0);
    }
}
