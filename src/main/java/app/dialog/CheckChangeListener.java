/*
 * Check-box listener whose kind decides what its untyped target and peer are: kind 0 resends ruby
 * spacing to the reader, and any other kind toggles a dictionary.
 */
package app.dialog;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.dictionary.CheckedItemHolder;
import app.dictionary.Dictionary;
import app.reader2.ReaderFragmentBase;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public final Object target;
    public final Object peer;

    public CheckChangeListener(final Object atarget, final int akind, final Object apeer) {
        super();

        kind = akind;
        target = atarget;
        peer = apeer;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (kind) {
            case 0: {
                ReaderFragmentBase ref = ((SettingsFragment) target).reader;
                SeekBar seekBar = (SeekBar) peer;

                // The seek bar holds spacing minus 100, so progress 20 sends 120 together with the
                // new checked state.
                int newProgress = seekBar.getProgress() + 100;
                ref.setRubyStyle(newProgress, isChecked);
                break;
            }
            default: {
                Dictionary dict = (Dictionary) target;
                CheckedItemHolder holder = (CheckedItemHolder) peer;

                // Any non-zero kind needs a Dictionary target and a CheckedItemHolder peer, or the
                // casts throw ClassCastException. The name view is greyed out while unchecked.
                dict.enabled = isChecked;
                holder.nameView.setEnabled(isChecked);
                break;
            }
        }
    }
}
