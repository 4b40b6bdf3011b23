/*
 * Shows color themes in a RecyclerView, one editable row per ColorTheme in items. Binding a row
 * stores its theme on the ColorViewHolder, paints the preview and five swatches from it, and
 * attaches ColorClickListener instances with action codes 0 to 6. A swatch tap comes back into
 * selectColor, which opens the row's picker on one ColorModel slot; picker moves then write into
 * that slot and repaint the row through applyColors.
 */
package com.priretec.book;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.priretec.constitution.R;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ColorAdapter extends RecyclerView.Adapter {
    /**
     * Each element is cast to ColorTheme in onBindViewHolder, so anything else added here fails at
     * bind time; the constructor puts in exactly one theme.
     */
    public final ArrayList items = new ArrayList<>();

    /**
     * Slot 0 colors both the title text and the first swatch, and slot 1 both the row background
     * and the second swatch, so the preview row always matches the swatches beside it.
     */
    public static void applyColors(ColorViewHolder holder) {
        holder.verseNumber.setTextColor(holder.theme.getColorByCssClass("verse_no"));
        holder.titleText.setTextColor(holder.theme.getColorModel(0).getColor());
        holder.backgroundRow.setBackgroundColor(holder.theme.getColorModel(1).getColor());
        holder.firstSwatch.setBackgroundColor(holder.theme.getColorModel(0).getColor());
        holder.secondSwatch.setBackgroundColor(holder.theme.getColorModel(1).getColor());
        holder.thirdSwatch.setBackgroundColor(holder.theme.getColorModel(2).getColor());
        holder.verseNoSwatch.setBackgroundColor(holder.theme.getColorByCssClass("verse_no"));
        holder.redLetterSwatch.setBackgroundColor(holder.theme.getColorByCssClass("red_letter"));
    }

    /**
     * Acts as single selection: all five swatches are unchecked, then only the tapped view is
     * checked; colorIndex is the slot the picker will edit, e.g. a tap on thirdSwatch arrives as
     * 2.
     */
    public final void selectColor(ColorViewHolder holder, View v, int colorIndex) {
        holder.firstSwatch.setChecked(false);
        holder.secondSwatch.setChecked(false);
        holder.thirdSwatch.setChecked(false);
        holder.verseNoSwatch.setChecked(false);
        holder.redLetterSwatch.setChecked(false);
        if (v instanceof Checkable) {
            ((Checkable) v).setChecked(true);
        }
        ColorModel toUpdate = holder.theme.getColorModel(colorIndex);
        holder.colorPicker.setVisibility(View.VISIBLE);
        // Detaching first means any change callback raised by setColor below cannot reach the
        // listener of the previously selected slot.
        holder.colorPicker.setOnSeekBarChangeListener(null);
        holder.colorPicker.setColor(toUpdate.getColor());
        holder.colorPicker.setOnSeekBarChangeListener(new SlotSeekBarListener(this, toUpdate, holder));
    }

    public ColorAdapter(ColorTheme theme) {
        this.items.add(theme);
    }

    @Override // e0.F_2
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder1, int i) {
        ColorViewHolder holder = (ColorViewHolder) holder1;
        holder.theme = (ColorTheme) this.items.get(i);
        ThemeRegistry.instance.getClass();
        holder.verseNumber.setText("1");
        holder.backgroundRow.setOnClickListener(new ColorClickListener(this, holder, 0));
        holder.selectRadio.setOnCheckedChangeListener(null);
        holder.selectRadio.setChecked(true);
        holder.detailsPanel.setVisibility(View.VISIBLE);
        holder.titleText.setText(holder.theme.getDisplayName());
        applyColors(holder);
        holder.firstSwatch.setOnClickListener(new ColorClickListener(this, holder, 1));
        holder.secondSwatch.setOnClickListener(new ColorClickListener(this, holder, 2));
        holder.thirdSwatch.setOnClickListener(new ColorClickListener(this, holder, 3));
        holder.verseNoSwatch.setOnClickListener(new ColorClickListener(this, holder, 4));
        holder.redLetterSwatch.setOnClickListener(new ColorClickListener(this, holder, 5));
        holder.menuButton.setOnClickListener(new ColorClickListener(this, holder, 6));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item, parent, false);
        return new ColorViewHolder(view);
    }
}
