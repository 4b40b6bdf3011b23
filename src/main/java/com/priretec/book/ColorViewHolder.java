/*
 * Caches the views of one inflated color_item row so binding and click handling reach them without
 * repeated lookups, and carries the ColorTheme currently shown in that row. ColorAdapter assigns
 * theme on every bind; applyColors, selectColor and the listeners then read it through this
 * holder.
 */
package com.priretec.book;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priretec.widget.ColorPaintView;
import com.priretec.widget.ColorPickerView;
import com.priretec.constitution.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ColorViewHolder extends RecyclerView.ViewHolder {
    public final ViewGroup backgroundRow;
    public final RadioButton selectRadio;
    public final ViewGroup detailsPanel;
    public final TextView verseNumber;
    public final TextView titleText;
    public final ColorPaintView firstSwatch;
    public final ColorPaintView secondSwatch;
    public final ColorPaintView thirdSwatch;
    public final ColorPaintView verseNoSwatch;
    public final ColorPaintView redLetterSwatch;
    public final ColorPickerView colorPicker;
    public final View menuButton;
    /**
     * Mutable, unlike the view fields, because a recycled holder is rebound to another list item;
     * it stays null until the first bind.
     */
    public ColorTheme theme;

    /**
     * Each lookup is cast to the type the row code expects, so a view of another type in
     * color_item throws ClassCastException here, and a missing id leaves the field null.
     */
    public ColorViewHolder(View view) {
        super(view);
        backgroundRow = (ViewGroup) view.findViewById(R.id.background_row);
        detailsPanel = (ViewGroup) view.findViewById(R.id.color_details_panel);
        selectRadio = (RadioButton) view.findViewById(R.id.color_select_radio);
        verseNumber = (TextView) view.findViewById(R.id.background_verse_number);
        titleText = (TextView) view.findViewById(R.id.color_title);
        firstSwatch = (ColorPaintView) view.findViewById(R.id.color_first_swatch);
        secondSwatch = (ColorPaintView) view.findViewById(R.id.color_second_swatch);
        redLetterSwatch = (ColorPaintView) view.findViewById(R.id.color_red_letter_swatch);
        verseNoSwatch = (ColorPaintView) view.findViewById(R.id.color_verse_no_swatch);
        thirdSwatch = (ColorPaintView) view.findViewById(R.id.color_third_swatch);
        colorPicker = (ColorPickerView) view.findViewById(R.id.color_picker);
        menuButton = view.findViewById(R.id.menu_button);
    }

    @Override
    public final String toString() {
        return super.toString() + " '" + titleText.getText() + "'";
    }
}
