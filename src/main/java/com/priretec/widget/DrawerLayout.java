/*
 * A navigation drawer layout that stops intercepting touches which begin on registered child
 * views, so those views receive the gesture instead of the drawer. addExcludedView builds the
 * list. onInterceptTouchEvent checks each visible listed view on ACTION_DOWN, keeps the result in
 * touchingChild until UP or CANCEL, and while it is set returns false instead of the base
 * decision.
 */
package com.priretec.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 여러 자녀뷰를 포함하는 네비게이션 드로워 레이아웃 클래스 <br>
 */
public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {
    
    /** 터치 여부 변수 */
    public boolean touchingChild = false;
    
    /** 자녀 뷰 목록 */
    public final ArrayList<View> childViews = new ArrayList<>();
    
    /**
     * 네비게이션 드로워 레이아웃 클래스 생성자 <br>
     * @param context 컨텍스트 참조
     * @param attrs 속성
     */
    public DrawerLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    
    /** 터치 이벤트 처리 함수 */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchingChild = false;
                // While a drawer is open, exclusions don't apply, so touches can close it.
                if(isDrawerOpen(Gravity.START) || isDrawerOpen(Gravity.END)) break;
                for(View child : childViews) {
                    if(child.getVisibility() != View.VISIBLE) continue;
                    Rect parentRect = new Rect();
                    int x = (int)ev.getX(), y = (int)ev.getY();
                    this.getHitRect(parentRect);
                    child.getHitRect(parentRect);
                    Point childOffset = new Point();
                    // The layout's on-screen offset is used to shift the touch y into screen
                    // coordinates; e.g. layout top 80 and touch y 100 test screen y 180 against
                    // the child's visible rect.
                    getGlobalVisibleRect(parentRect, childOffset);
                    child.getGlobalVisibleRect(parentRect);
                    if(parentRect.contains(x, y + childOffset.y)) touchingChild = true;
                }
                break;
            
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchingChild = false;
                break;
            default:
                break;
        }
        // The flag persists through the MOVE events of the same gesture.
        return (touchingChild) ? false : super.onInterceptTouchEvent(ev);
    }

    /** 자녀 뷰 추가 처리 함수 */
    public final void addExcludedView(View view) {
        // A null view is ignored, and adding a view again moves it to the end instead of
        // duplicating it.
        if(view == null) return;
        for(View child : childViews) {
            if(!child.equals(view)) continue;
            childViews.remove(view);
            break;
        }
        childViews.add(view);
    }
}
