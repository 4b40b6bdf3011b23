/*
 * Spinner listener that passes the chosen font name to the owner's reader.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class FontSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SettingsFragment owner;

    public FontSpinnerListener(final SettingsFragment aFragment) {
        super();

        owner = aFragment;
    }

    @Override
    public final void onItemSelected(
            final AdapterView<?> parent,
            final View view,
            final int position,
            final long id) {
        // The adapter items must be strings, as in SettingsFragment's list of font families, and
        // owner.reader must be non-null.
        String selected = (String) parent.getItemAtPosition(position);
        owner.reader.setFont(0, selected);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
