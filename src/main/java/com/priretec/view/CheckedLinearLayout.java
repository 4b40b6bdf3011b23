/*
 * A LinearLayout that keeps a checked flag and reports it as the state_checked drawable state, so
 * state-list drawables and backgrounds on it can show a checked look.
 */
package com.priretec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckedLinearLayout extends LinearLayout implements Checkable {

    public static final int[] checkedStateSet =  { android.R.attr.state_checked };

    public boolean checked;

    public CheckedLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public final int[] onCreateDrawableState(int i){
        // One extra slot is requested so that mergeDrawableStates has room to add state_checked
        // when the layout is checked.
        int[] drawableState = super.onCreateDrawableState(i + 1);

        if(checked)
            mergeDrawableStates(drawableState, checkedStateSet);

        return drawableState;
    }

    @Override
    public final boolean isChecked(){
        return checked;
    }

    @Override
    public void setChecked(boolean bool){
        // Only a real change calls refreshDrawableState, which runs onCreateDrawableState again.
        if(checked != bool){
            checked = bool;
            refreshDrawableState();
        }
    }

    @Override
    public final void toggle(){
        setChecked(!checked);
    }
}
