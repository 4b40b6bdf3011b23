package com.priretec.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.priretec.constitution.R;

/**
 * 색상 선택기 컴포넌트 클래스 <br>
 */
public class ColorPickerView extends RelativeLayout {

    /** SeekBar for selecting the red value of the color */
    public final SeekBar redSeekBar;
    
    /** SeekBar for selecting the green value of the color */
    public final SeekBar greenSeekBar;
    
    /** SeekBar for selecting the blue value of the color */
    public final SeekBar blueSeekBar;
       
    /** Constructor for the color picker view */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view so findViewById below finds the three bars.
        inflater.inflate(R.layout.view_color_picker, this, true);

        // Init Color Fields
        redSeekBar = findViewById(R.id.redSeekbar);
        greenSeekBar = findViewById(R.id.greenSeekber);
        blueSeekBar = findViewById(R.id.blueSeekbar);

        // MULTIPLY tints each bar's progress drawable with its own channel color.
        redSeekBar.getProgressDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
        greenSeekBar.getProgressDrawable().setColorFilter(0xff00ff00, PorterDuff.Mode.MULTIPLY);
        blueSeekBar.getProgressDrawable().setColorFilter(0xff0000ff, PorterDuff.Mode.MULTIPLY);
    }

    /** Sets the same listener on all three SeekBars */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        redSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        greenSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        blueSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /** Sets the SeekBars based on the passed color */
    public void setColor(int color) {
        // Only the 8-bit RGB channels are read and alpha is dropped. Example: 0xFF336699 gives 51,
        // 102 and 153.
        redSeekBar.setProgress(color >> 16 & 0xFF);
        greenSeekBar.setProgress(color >> 8 & 0xFF);
        blueSeekBar.setProgress(color & 0xFF);
    }

    /** Get the selected color */
    public int getColor() {
        // Alpha is always 0xFF. Each progress must stay within 0 to 255, or it spills into the
        // next channel's bits.
        return 0xFF << 24 | redSeekBar.getProgress() << 16 | greenSeekBar.getProgress() << 8 | blueSeekBar.getProgress();
    }
}
