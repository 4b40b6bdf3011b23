/*
 * Ties one row's color picker to a single ColorModel slot: each picker change copies the picker's
 * color into that slot and repaints the row.
 */
package com.priretec.book;

import android.widget.SeekBar;

public final class SlotSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final ColorAdapter adapter;
    public final ColorModel slot;
    public final ColorViewHolder holder;

    public SlotSeekBarListener(ColorAdapter adapter, ColorModel colorModel, ColorViewHolder colorViewHolder) {
        this.adapter = adapter;
        this.slot = colorModel;
        this.holder = colorViewHolder;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        ColorViewHolder viewHolder = this.holder;
        int color = viewHolder.colorPicker.getColor();
        this.slot.setColor(color);
        ThemeRegistry.instance.getClass();
        this.adapter.getClass();
        ColorAdapter.applyColors(viewHolder);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
