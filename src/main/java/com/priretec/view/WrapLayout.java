/*
 * A RelativeLayout that flows its children left to right in rows and starts a new row when the
 * next child would reach the screen width. It does this by adding RelativeLayout rules to each
 * child during onMeasure. Those rules refer to sibling ids, which is why addView gives each child
 * without an id a random one.
 */
package com.priretec.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Random;

public class WrapLayout extends RelativeLayout {

    public WrapLayout(Context context, AttributeSet attr){
        super(context, attr);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params){
        // children need an id so others can be placed relative to them
        if(child.getId() == View.NO_ID){
            Random rand = new Random();

            // Ids are random values from 0 to Integer.MAX_VALUE - 1.
            child.setId(rand.nextInt(Integer.MAX_VALUE));
        }

        super.addView(child, index, params);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        if(getChildCount() > 0){
            final int childCount = getChildCount();

            if(childCount != 0){
                // Rows are measured against the full display width, not the width this layout is
                // measured with.
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();

                display.getSize(size);

                final int width = size.x;
                View rowHead = getChildAt(0);
                View previous = getChildAt(0);

                // measure(0, 0) uses UNSPECIFIED specs, so each child reports its natural size.
                previous.measure(0, 0);

                int currentWidth = rowHead.getMeasuredWidth();

                for(int i = 1; i < childCount; i++) {
                    View child = getChildAt(i);

                    child.measure(0, 0);

                    currentWidth += child.getMeasuredWidth();

                    LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

                    // With a width of 1080 and children 400 wide, the second child brings the
                    // total to 800 and goes right of the first. The third brings it to 1200, so it
                    // goes below the row head, the first child, and starts a new row at 400. A
                    // total exactly equal to the width also wraps.
                    if(width > currentWidth){
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, previous.getId());
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, previous.getId());
                    }else{
                        layoutParams.addRule(RelativeLayout.BELOW, rowHead.getId());
                        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, rowHead.getId());

                        rowHead = child;
                        currentWidth = child.getMeasuredWidth();
                    }

                    previous = child;
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
