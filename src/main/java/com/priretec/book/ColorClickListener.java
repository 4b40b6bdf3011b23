/*
 * Routes taps inside a color row to ColorAdapter according to the action code fixed at
 * construction. Codes 1 to 5 start editing one theme slot through selectColor, and any code
 * outside 0 to 5 opens a popup menu whose choice is handled by DefaultsMenuListener with the same
 * adapter and holder.
 */
package com.priretec.book;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.priretec.constitution.R;

import androidx.appcompat.widget.PopupMenu;

public final class ColorClickListener implements View.OnClickListener {

    // Selects the action: 0 row click, 1..5 swatch selection, otherwise the defaults menu
    public final int action;
    public final ColorAdapter adapter;
    public final ColorViewHolder holder;

    public ColorClickListener(final ColorAdapter adapter, final ColorViewHolder holder, final int action) {
        this.action = action;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.action) {
            case 0: {
                final ColorAdapter adapter = this.adapter;
                final ColorViewHolder holder = this.holder;
                adapter.getClass();
                holder.getAdapterPosition();
                break;
            }
            // Slot index is the action code minus one: action 1 edits slot 0 and action 5 edits
            // slot 4.
            case 1: {
                this.adapter.selectColor(this.holder, v, 0);
                break;
            }
            case 2: {
                this.adapter.selectColor(this.holder, v, 1);
                break;
            }
            case 3: {
                this.adapter.selectColor(this.holder, v, 2);
                break;
            }
            case 4: {
                this.adapter.selectColor(this.holder, v, 3);
                break;
            }
            case 5: {
                this.adapter.selectColor(this.holder, v, 4);
                break;
            }
            default: {
                final ColorAdapter colorAdapter = this.adapter;
                final ColorViewHolder colorViewHolder = this.holder;
                colorAdapter.getClass();
                final Context context = v.getContext();
                // The popup is anchored to the tapped view, the menu button when bound by
                // ColorAdapter, and aligned to its start edge; the holder is passed on so a menu
                // choice repaints this same row.
                final PopupMenu popup = new PopupMenu(context, v, Gravity.START);
                popup.inflate(R.menu.color_item_menu);
                popup.setOnMenuItemClickListener(new DefaultsMenuListener(colorAdapter, colorViewHolder));
                popup.show();
            }
        }
    }
}
