/*
 * One check-change listener class serves three switches; the mode passed in decides both how owner
 * is cast and what the new checked state changes.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

import app.dialog.SettingsFragment;

import com.priretec.constitution.MainActivity;

/**
 * Check listener. Mode 1: the start drawer's on-pause switch keeps the reader playing when the
 * screen is left (owner MainActivity). Mode 2: the pinch checkbox enables the zoom method choice
 * (owner the RadioGroup). Mode 3: the night mode checkbox (owner a SettingsFragment).
 */
public final class MultiListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object owner;

    public MultiListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            // Sets retainOnExit, which ReaderFragmentBase.onPause reads to decide whether speech
            // keeps playing when the screen is left.
            case 1:
                ((MainActivity) owner).bookReaderFragment.retainOnExit = isChecked;
                break;
            case 2:
                RadioGroup group = (RadioGroup) owner;
                // Every child of the group, such as each zoom radio button, is enabled or disabled
                // with the checkbox.
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setEnabled(isChecked);
                }
                break;
            // Any mode other than 1 and 2 lands here, so owner must then be a SettingsFragment.
            default:
                ((SettingsFragment) owner).reader.setNightMode(isChecked);
                break;
        }
    }
}
