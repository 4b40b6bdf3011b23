/*
 * A picker that shows one entry of a list of strings and steps through the list. The button area
 * and the increment and decrement buttons each get a RangePickerClickListener, with codes 0, 1 and
 * 2. setCurrentPosition is the path that changes the selection: it checks the bounds, updates the
 * text (formatted when a format string is set) and passes the entry to the ValueChangedListener.
 */
package com.priretec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.constitution.R;

import app.listener.RangePickerClickListener;
import views.ValueChangedListener;

import java.util.ArrayList;
import java.util.Locale;

public class RangePickerView extends LinearLayout {

    public static final int DEFAULT_POSITION = 0;

    public final TextView textView;
    public ArrayList<String> items;
    public String title;
    public String formatString;

    public int currentPosition = DEFAULT_POSITION;
    public ValueChangedListener valueChangedListener;

    public RangePickerView(Context context, AttributeSet attr) {
        super(context, attr);

        // Inflating into this view returns this view, so rootView and this find the same children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_range_picker, this);

        textView = rootView.findViewById(R.id.rangepicker_text);
        View layout = rootView.findViewById(R.id.button_layout);

        layout.setOnClickListener(new RangePickerClickListener(this, 0));

        Button decrementButton = findViewById(R.id.range_picker_decrement);
        Button incrementButton = rootView.findViewById(R.id.range_picker_increment);

        if(decrementButton != null){
            decrementButton.setOnClickListener(new RangePickerClickListener(this, 2));
        }

        if(incrementButton != null){
            incrementButton.setOnClickListener(new RangePickerClickListener(this, 1));
        }

        // The default list holds the 33 strings "0" to "32".
        items = new ArrayList<>();

        for (int i = 0; i <= 32; i++){
            items.add(Integer.valueOf(i).toString());
        }
    }

    public ArrayList<String> getArrayList(){
        return items;
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    /**
     * Replacing the list leaves currentPosition and the shown text unchanged until
     * setCurrentPosition runs again.
     */
    public void setArrayList(ArrayList<String> arrayList){
        items = arrayList;
    }

    public void setCurrentPosition(int currentPosition){
        // Out-of-range positions return early, without updating the text or notifying the
        // listener.
        if(currentPosition < 0 || currentPosition >= getArrayList().size())
            return;

        this.currentPosition = currentPosition;

        if(getArrayList() != null)
            textView.setText(formatString != null ? String.format(Locale.US, formatString, getArrayList().get(this.currentPosition)) : getArrayList().get(this.currentPosition));

        // the listener gets the selected entry
        if(this.valueChangedListener != null)
            this.valueChangedListener.onValueChanged(getArrayList().get(getCurrentPosition()));
    }

    public void setFormatString(int formatResourceId){
        // %1d becomes %s so the format accepts the string entries, e.g. "Size %1d" shows entry
        // "12" as "Size 12".
        this.formatString = getContext().getString(formatResourceId).replaceAll("%1d", "%s");
    }

    public void setOnValueChangedListener(ValueChangedListener valueChangedListener){
        this.valueChangedListener = valueChangedListener;
    }

    public void setTitle(String title){
        this.title = title;
    }
}
