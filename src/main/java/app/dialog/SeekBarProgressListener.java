/*
 * Seek-bar listener with two roles chosen by mode: line spacing for the reader behind a
 * SettingsFragment, or playback speed for a BookPlayerBase. Only progress changes do work; the
 * tracking callbacks are empty in both modes.
 */
package app.dialog;

import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.reader2.BookPlayerBase;
import app.reader2.ReaderFragmentBase;

/**
 * mode 0 expects a SettingsFragment and sets line spacing; any other mode expects a BookPlayerBase
 * and sets its book's speed to the raw progress.
 */
public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final Fragment fragment;
    public final int mode;

    public SeekBarProgressListener(final int amode, final Fragment afragment) {
        super();

        mode = amode;
        fragment = afragment;
    }

    private final void onLineSpacingTrackingStarted(final SeekBar seekBar) {
    }

    private final void onLineSpacingTrackingStopped(final SeekBar seekBar) {
    }

    private final void onSeekTrackingStarted(final SeekBar seekBar) {
    }

    private final void onSeekTrackingStopped(final SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(final SeekBar seekbar, final int progress, final boolean fromUser) {
        switch (mode) {
            case 0: { //lineSpacing
                ReaderFragmentBase reader = ((SettingsFragment) fragment).reader;

                // Progress is stored 100 lower. SettingsFragment's maximum of 150 gives spacing
                // from 100 to 250, so progress 30 gives 130.
                int lineSpacing = seekbar.getProgress() + 100;
                // Stored in displaySettings.endPosition, from which SettingsFragment restores the
                // seek bar, and applied to both page views so they stay alike.
                reader.displaySettings.endPosition = lineSpacing;
                reader.pageView.setLineSpacing(lineSpacing);
                reader.secondaryPageView.setLineSpacing(lineSpacing);
                return;
            }
            default: {
                BookPlayerBase player = (BookPlayerBase) fragment;
                // The cast throws ClassCastException if the fragment is not a BookPlayerBase.
                player.book.setSpeed(seekbar.getProgress());
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekbar) {
        switch (mode) {
            case 0: {
            }
            default: {
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekbar) {
        switch (mode) {
            case 0: {
            }
            default: {
            }
        }
    }
}
