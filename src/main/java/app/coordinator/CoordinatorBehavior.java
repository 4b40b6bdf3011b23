/*
 * Hooks that a coordinator layout calls for one child: dependency tracking, measure and layout,
 * hover and touch interception, nested scrolling, rectangle requests and state saving. Most
 * defaults do nothing, and boolean hooks return false to mean not handled. A subclass overrides
 * only the hooks it needs.
 */
package app.coordinator;

import android.graphics.Rect;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayoutParams;

public abstract class CoordinatorBehavior {
    public void attachLayoutParams(CoordinatorLayoutParams params) {
    }

    /**
     * Reports the whole scroll as consumed by adding to res rather than overwriting it, so res
     * needs at least two slots. Example: res {3,0}, dx 5, dy 2 gives {8,2}.
     */
    public void consumeScroll(CoordinatorLayout parent, View child, int type, int dx, int dy, int[] res) {
        res[0] += dx;
        res[1] += dy;
    }

    public boolean dependsOn(View child, View dependency) {
        return false;
    }

    public boolean dependentChanged(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }

    public void dependentRemoved(CoordinatorLayout parent, View child) {
    }

    public boolean interceptHover(CoordinatorLayout parent, View child, MotionEvent ev) {
        return false;
    }

    public boolean interceptTouch(CoordinatorLayout parent, View child, MotionEvent ev) {
        return false;
    }

    public boolean isBlockingView(View view) {
        return false;
    }

    public boolean layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return false;
    }

    public boolean measureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec) {
        return false;
    }

    /**
     * Leaves consumed untouched, so nothing is taken before the scrolling target.
     */
    public void preScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed, int type) {
    }

    public void reset() {
    }

    public boolean requestRect(CoordinatorLayout parent, View child, Rect rect, boolean immediate) {
        return false;
    }

    public boolean requestRectOnScreen(View child, Rect rect) {
        return false;
    }

    public void restoreState(View child, Parcelable state) {
    }

    /**
     * Returns the empty placeholder state instead of null.
     */
    public Parcelable saveState(View child) {
        return View.BaseSavedState.EMPTY_STATE;
    }

    public boolean startScroll(CoordinatorLayout parent, View child, View target, int startX, int startY) {
        return false;
    }

    public void stopScroll(CoordinatorLayout parent, View child, View target, int startX) {
    }
}
