/*
 * Seek-bar listener that resends ruby spacing, together with the paired check box's state, to the
 * settings owner's reader.
 */
package app.dialog;

import android.widget.CheckBox;
import android.widget.SeekBar;

import app.reader2.ReaderFragmentBase;

public final class RubySpacingListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsFragment owner;
    public final CheckBox checkBox;

    public RubySpacingListener(final SettingsFragment aOwner, final CheckBox aCheckBox) {
        super();

        owner = aOwner;
        checkBox = aCheckBox;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekbar, final int progress, final boolean fromUser) {
        ReaderFragmentBase reader = owner.reader;
        boolean checked = checkBox.isChecked();
        // Fires for user and programmatic changes alike. With SettingsFragment's maximum of 50 the
        // spacing sent runs from 100 to 150, so progress 25 sends 125.
        reader.setRubyStyle(seekbar.getProgress() + 100, checked);
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekbar) {
    }
}
