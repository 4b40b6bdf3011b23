/*
 * Turns each value a range picker selects into the reader's font size. The value is parsed as a
 * base-ten int, so a non-numeric entry throws NumberFormatException.
 */
package handlers;

import app.dialog.SettingsFragment;

import views.ValueChangedListener;

/**
 * Ties a range picker to the settings dialog, so a picked size is applied as the reader's font
 * size.
 */
public final class FontSizeListener implements ValueChangedListener {
    public final SettingsFragment fragment;

    public FontSizeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(String value) {
        fragment.reader.setFont(Integer.parseInt(value), "");
    }
}
