/*
 * A layout of exactly three children, a first pane, a splitter bar and a second pane, stacked
 * vertically when orientation is 1 and side by side otherwise, with splitterRatio from 0 to 1
 * setting where the bar sits. onMeasure and onLayout derive the split from the same arithmetic on
 * the ratio and the bar's layout-params size, so children get exact sizes; onLayout logs any other
 * child count and leaves the children unplaced. onLayout also installs this view as the bar's
 * touch listener. Dragging the bar turns the finger position into a whole percent for
 * setSplitterPositionPercent, which clamps it, remeasures and requests layout.
 */
package com.priretec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.util.Logger;

public class SplitLayout extends ViewGroup implements View.OnTouchListener {

    /** 뷰의 방향 */
    public int orientation = 0;

    /** 분할 막대 위치 */
    public float splitterRatio = 0.7f;

    /** 분할 막대 움직임 여부 */
    public boolean dragging = false;

    /** 분할 막대 이동 가능 여부 */
    public boolean movable = true;


    /**
     * attrs is dereferenced, so it must be non-null; a missing orientation attribute leaves the
     * default of 0, side by side.
     */
    public SplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        String orientationStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation");
        if(orientationStr != null) {
            if((orientationStr.equals("vertical")) || orientationStr.equals("1")) {
                // "vertical" or "1" selects stacking; any other value gives side by side, which is
                // already the default, so setOrientation(0) changes nothing.
                setOrientation(1);
            } else {
                setOrientation(0);
            }
        }
    }

    /** 분할 막대 높이 계산 */
    private int getBarHeight() {
        // The bar's size is its layout-params height, or 0 when it is not visible; the width
        // getter below ignores visibility.
        if(this.getChildAt(1).getVisibility() == View.VISIBLE)
            return this.getChildAt(1).getLayoutParams().height;
        else
            return 0;
    }

    /** 분할 막대 넓이 계산 */
    private int getBarWidth() { return this.getChildAt(1).getLayoutParams().width; }

    /** 자녀 뷰 크기 설정 함수 */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        if(getChildCount() != 3) {
            Logger.warn("SplitLayout", "onLayout:child count is " + getChildCount() + ".\n" + "It must be 3.");
            return;
        }

        // 자녀 뷰 설정 변경 이벤트 연결
        this.getChildAt(1).setOnTouchListener(this);
        // 세로 화면인 경우
        if(orientation == 1) {
            float barH = getBarHeight();
            // With a hidden bar the first pane takes the full height. Otherwise the split is
            // height times the ratio minus the bar, floored at 0; e.g. height 1000, ratio 0.7 and
            // bar 20 give the first pane 0 to 680, the bar 680 to 700 and the second pane 700 to
            // 1000.
            float splitterPosition = barH <= 0 ? height : Math.max(0f, height * splitterRatio - barH);
            this.getChildAt(0).layout(0, 0, width, (int)splitterPosition);
            this.getChildAt(1).layout(0, (int)splitterPosition, width, (int)splitterPosition + getBarHeight());

            int childHeight = height - ((int)splitterPosition + getBarHeight());
            this.getChildAt(2).layout(0, ((int)splitterPosition + getBarHeight()), width, ((int)splitterPosition + getBarHeight()) + childHeight);
        } else { // 가로 화면인 경우
            // Side by side, the split is width times the ratio, and the bar fills the strip just
            // left of it, overlapping the end of the first pane; e.g. width 1000, ratio 0.7 and
            // bar 20 give the first pane 0 to 700, the bar 680 to 700 and the second pane 700 to
            // 1000.
            float splitterPosition = Math.max(0f, width * splitterRatio - 0);
            this.getChildAt(0).layout(0, 0, (int)splitterPosition, height);
            this.getChildAt(1).layout((int)splitterPosition - getBarWidth(), 0, (int)splitterPosition, height);
            // Logged at error level on every side-by-side layout pass.
            Logger.log(Log.ERROR, "SplitLayout", String.format("Child1:%d %d %d/%d", 0, 0, this.getChildAt(1).getMeasuredHeight(), getBarHeight()));
            int childWidth = width - (int)splitterPosition;
            this.getChildAt(2).layout((int)splitterPosition, 0, (int)splitterPosition + childWidth, height);
        }
    }

    /** 자녀 뷰 크기 변경 함수 */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own measured size from the specs before the children are measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // A zero-size spec leaves the children unmeasured.
        if(width <= 0 || height <= 0) return;

        // 세로 화면인 경우
        if(getOrientation() == 1) {
            float barH = getBarHeight();
            // Same arithmetic as onLayout, so measured sizes match where the children are later
            // placed.
            float splitterPosition = barH <= 0 ? height : Math.max(0f, height * splitterRatio - barH);
            int childHeight = height - (int)splitterPosition - getBarHeight();
            this.getChildAt(0).measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)splitterPosition, View.MeasureSpec.EXACTLY));
            this.getChildAt(1).measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getBarHeight(), View.MeasureSpec.EXACTLY));
            this.getChildAt(2).measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY));
        } else { // 아니면 가로 화면인경우
            float splitterPosition = Math.max(0f, width * splitterRatio - 0);
            int childWidth = width - (int)splitterPosition;
            this.getChildAt(0).measure(View.MeasureSpec.makeMeasureSpec((int)splitterPosition, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            this.getChildAt(1).measure(View.MeasureSpec.makeMeasureSpec(getBarWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            this.getChildAt(2).measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }
    }

    private int getOrientation() { return orientation; };

    public void setOrientation(int orientation) {
        // The view is remeasured at its current size and a layout is requested only when the value
        // changes and all three children exist.
        if(this.orientation != orientation){
            this.orientation = orientation;
            if(this.getChildCount() == 3){
                this.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
                requestLayout();
            }
        }
    }

    /**
     * The getters below supply the drag clamps in onTouch: the bar size as the minimum and the
     * full size as the maximum.
     */
    public float getMaximumHeight() { return getHeight(); }

    public float getMinimumChildHeight() { return getBarHeight(); }

    public float getMaximumWidth() { return getWidth(); }

    public float getMinimumChildWidth() { return getBarWidth(); }

    public int getSplitterPositionPercent() {
        // E.g. a ratio of 0.7 returns 70.
        return Math.round(splitterRatio * 100f);
    }

    public void setSplitterPositionPercent(int value) {
        // The value is clamped to 0..1; e.g. 150 becomes 1.0 and -5 becomes 0.
        splitterRatio = value / 100f;
        if(splitterRatio < 0) splitterRatio = 0;
        if(splitterRatio > 1) splitterRatio = 1;
    
        // The remeasure at the current size gives the children their new exact sizes before the
        // requested layout pass.
        this.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
        requestLayout();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(!dragging) {
                    dragging = true;
                    // The pressed state lets the bar show feedback while it is being dragged.
                    this.getChildAt(1).setPressed(true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(dragging) {
                    dragging = false;
                    this.getChildAt(1).setPressed(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(dragging) {
                    // When the bar is not movable, the pressed state still toggles but the split
                    // stays put.
                    if(!movable) break;
                    float position = 0f;
                    float maxHeight = 0f;
                    if(orientation == 1) {
                        int offset = (int)event.getY();
                        // The touch offset inside the bar plus the bar's top gives a position in
                        // this layout, which is shifted by half the bar and clamped; e.g. bar top
                        // 680, touch y 5 and bar 20 give 695, which is 69% of height 1000.
                        position = offset + v.getTop();
                        position = position + (getBarHeight() / 2);
                        if(position < getMinimumChildHeight()) position = getMinimumChildHeight();
                        if(position > this.getMaximumHeight()) position = this.getMaximumHeight();
                        maxHeight = getHeight();
                    } else {
                        int offset = (int)event.getX();
                        position = offset + v.getLeft();
                        position = position + (getBarWidth() / 2);
                        if(position < getMinimumChildWidth()) position = getMinimumChildWidth();
                        if(position > this.getMaximumWidth()) position = this.getMaximumWidth();
                        maxHeight = getWidth();
                    }
                    // The percent is truncated, so dragging moves the split in whole-percent
                    // steps.
                    setSplitterPositionPercent((int)((position / maxHeight) * 100f));
                }
        }
        // The event is always consumed, so the bar keeps receiving the MOVE and UP events of the
        // drag.
        return true;
    }

    /**
     * Only blocks position changes; drag press tracking continues.
     */
    public void setMovable(boolean value) { movable = value; }
}
