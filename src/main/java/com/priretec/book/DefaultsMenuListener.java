/*
 * Handles a choice from a row's popup menu by restoring fixed colors into the first theme of
 * ThemeRegistry and repainting the row that opened the menu.
 */
package com.priretec.book;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class DefaultsMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final Object adapter;
    public final Object holder;

    public DefaultsMenuListener(Object obj, Object obj2) {
        this.adapter = obj;
        this.holder = obj2;
    }

    @Override // androidx.appcompat.widget.X0_2
    public boolean onMenuItemClick(MenuItem item) {
        ColorAdapter adapter = (ColorAdapter) this.adapter;
        adapter.getClass();
        // Every menu item leads here alike; item is never read, and the reset targets registry
        // index 0 whatever theme the row shows.
        ColorTheme defaultTheme = (ColorTheme) ThemeRegistry.instance.themes.get(0);
        defaultTheme.getColorModel(0).setColor(-15724528);
        defaultTheme.getColorModel(1).setColor(-1);
        defaultTheme.getColorModel(2).setColor(-5254421);
        defaultTheme.setColorByCssClass(-9408400, "verse_no");
        defaultTheme.setColorByCssClass(-65536, "red_letter");
        ColorViewHolder holder = (ColorViewHolder) this.holder;
        ColorAdapter.applyColors(holder);
        // No slot is being edited after the reset; returning false reports the click as not
        // consumed.
        holder.colorPicker.setVisibility(View.GONE);
        return false;
    }
}
