/*
 * A title bar that inflates a layout with a left and a right image button plus a title and a
 * subtitle. Both buttons share one SplitTitleTouchListener and get click and long-click listeners
 * with index 0 for left and 1 for right. Touches on the bar go through a ViewTouchListener created
 * with this view, which exposes gestureDetector. The splitter position is read from and written to
 * the parent, which must be a SplitLayout.
 */
package com.priretec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import touch.ViewTouchListener;

import com.priretec.widget.SplitLayout;
import com.priretec.constitution.R;

import app.listener.SplitTitleViewClickListener;
import app.listener.SplitTitleClickListener;
import app.listener.SplitTitleGestureListener;
import app.listener.SplitTitleLongClickListener;
import app.listener.SplitTitleTouchListener;
import app.util.TextUtil;

public class SplitTitleView extends LinearLayout {

    public View rootView;

    public ImageButton leftButton;
    public ImageButton rightButton;

    public GestureDetector gestureDetector;

    public TextView titleView;
    public TextView subTitleView;

    public SplitTitleViewClickListener clickListener;

    public SplitTitleView(Context context, AttributeSet attr) {
        super(context, attr);

        SplitTitleTouchListener touchListener = new SplitTitleTouchListener(this);
        SplitTitleGestureListener gestureListener = new SplitTitleGestureListener(this);

        if(rootView == null) {

            rootView = LayoutInflater.from(context).inflate(R.layout.view_split_title, this);

            RelativeLayout layout = rootView.findViewById(R.id.linearLayout);

            // Built before the bar's touch listener is set; SplitTitleGestureListener receives its
            // gestures.
            gestureDetector = new GestureDetector(context, gestureListener);

            layout.setOnTouchListener(new ViewTouchListener(2, this));

            leftButton = rootView.findViewById(R.id.imageButton1);
            rightButton = rootView.findViewById(R.id.imageButton2);

            titleView = rootView.findViewById(R.id.titlebar_title_textview);
            subTitleView = rootView.findViewById(R.id.titlebar_subtitle_textview);

            leftButton.setOnTouchListener(touchListener);
            leftButton.setOnClickListener(new SplitTitleClickListener(this, 0));
            leftButton.setOnLongClickListener(new SplitTitleLongClickListener(this, 0));

            rightButton.setOnTouchListener(touchListener);
            rightButton.setOnClickListener(new SplitTitleClickListener(this, 1));
            rightButton.setOnLongClickListener(new SplitTitleLongClickListener(this, 1));

            if(attr != null){
                // The XML android:singleLine value applies to the title only. Any value other than
                // "true" makes the title multi-line, and without the attribute the layout's own
                // setting stays.
                String singleLineAttribute = attr.getAttributeValue("http://schemas.android.com/apk/res/android", "singleLine");

                if(singleLineAttribute != null)
                    titleView.setSingleLine(singleLineAttribute.equals("true"));
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l){
    }

    public void setSplitTitleViewClickListener(SplitTitleViewClickListener listener){
        this.clickListener = listener;
    }

    public int getSplitterPositionPercent(){
        // Throws ClassCastException if the parent is not a SplitLayout.
        return ((SplitLayout) getParent()).getSplitterPositionPercent();
    }

    public String getTitle(){
        return titleView.getText().toString();
    }

    public void setLeftButtonImage(int resourceId){
        // Id 0 hides the left button. A later nonzero id sets the image but does not make the
        // button visible again.
        if(resourceId == 0)
            leftButton.setVisibility(View.GONE);
        else
            leftButton.setImageResource(resourceId);
    }

    public void setRightButtonImage(int resourceId){
        rightButton.setImageResource(resourceId);
    }

    @Override
    public void setVisibility(int visibility){
        if(getVisibility() == visibility)
            return;

        super.setVisibility(visibility);
    }

    public void setSplitterPositionPercent(int splitterPositionPercent){
        // As in setVisibility, an unchanged value returns early, so the parent SplitLayout is told
        // only about real changes.
        if(getSplitterPositionPercent() == splitterPositionPercent)
            return;

        ((SplitLayout) getParent()).setSplitterPositionPercent(splitterPositionPercent);
    }

    public void setSubTitle(String subTitle){
        subTitleView.setText(TextUtil.toSpanned(subTitle));
    }

    public void setTitle(String title){
        // getTitle returns the text as displayed, which can differ from the string passed here
        // once TextUtil.toSpanned has converted it.
        titleView.setText(TextUtil.toSpanned(title));
    }
}
