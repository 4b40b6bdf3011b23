/*
 * Click handler for a RangePickerView whose mode picks the action. Mode 0 opens a single-choice
 * dialog of the picker's items, with the current position checked and the selection handed to
 * DialogClickListener. Mode 1 steps the position up by one, and any other value steps it down by
 * one.
 */
package app.listener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.dictionary.DialogClickListener;

import com.priretec.view.RangePickerView;

import java.util.Locale;

public final class RangePickerClickListener implements View.OnClickListener {

    public final RangePickerView picker;
    public final int mode;

    public RangePickerClickListener(RangePickerView picker, int mode) {
        this.mode = mode;
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {

        switch (mode) {
            case 0:
                String[] items = (String[]) picker.items.toArray(new String[0]);

                // When formatString is set, each item passes through it with Locale.US, so the
                // output does not change with the device locale.
                if (picker.formatString != null)
                    for (int i = 0; i < items.length; i++) {
                        items[i] = String.format(Locale.US, picker.formatString, items[i]);
                    }

                Dialog dialog = new AlertDialog.Builder(picker.getContext())
                        .setTitle(picker.title)
                        .setSingleChoiceItems(items, picker.currentPosition, new DialogClickListener(1, picker))
                        .show();

                if (dialog.getWindow() != null) {
                    DisplayMetrics metrics = picker.getResources().getDisplayMetrics();

                    int width = (int) (metrics.widthPixels * 0.50);
                    int height = (int) (metrics.heightPixels * 0.50);

                    // Width is half the shorter screen side, while height fills the parent. For
                    // example, on 1080 by 2400 pixels, min(540, 1200) gives 540.
                    int dialogWidth = Math.min(width, height);
                    dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                break;
            case 1:
                picker.setCurrentPosition(picker.getCurrentPosition() + 1);
                break;
            default:
                picker.setCurrentPosition(picker.getCurrentPosition() - 1);
                break;
        }
    }
}
