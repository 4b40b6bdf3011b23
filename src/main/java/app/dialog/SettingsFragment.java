/*
 * Reader settings dialog. onViewCreated loads the reader's current zoom method, night mode, font,
 * font size, line spacing and optional ruby spacing into the controls and attaches their
 * listeners. The zoom method and the pinch check box are applied only in onStop, from the radio
 * group and from the checkBox field saved in onViewCreated. The window is centred and at most
 * 360dp wide, and it is sized again on rotation.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.listeners.MultiListener;
import handlers.FontSizeListener;
import app.reader2.BookPlayerBase;
import app.reader2.ReaderFragmentBase;
import app.util.Logger;
import com.priretec.view.RangePickerView;
import com.priretec.constitution.R;

import java.util.ArrayList;

/**
 * Settings dialog bound to the ReaderFragmentBase in reader; with reader null the view stays
 * unbound.
 */
public class SettingsFragment extends DialogFragment {
    public ReaderFragmentBase reader;
    /**
     * The pinch-to-zoom check box, saved in onViewCreated for onStop; it stays null if the view
     * was never bound.
     */
    public CheckBox checkBox;

    public SettingsFragment() {
    }

    @Override
    public final void onStop() {
        super.onStop();
        // getView is null once the view is gone. A null reader means the controls were never
        // bound, so checkBox would be unset.
        View view = getView();
        if(view != null) {
            if(reader != null) {
                int zoomType;
                // The tap-scroll radio button maps to zoom type 0 and any other choice to 1, the
                // same numbering that onViewCreated reads back.
                if(((RadioGroup) view.findViewById(R.id.grpTapZoomMethod)).getCheckedRadioButtonId() == R.id.rdbtnTapScrollType) {
                    zoomType = 0;
                } else {
                    zoomType = 1;
                }
                BookPlayerBase player = reader;
                CheckBox checkBox = this.checkBox;
                boolean checked = checkBox.isChecked();
                // Both page views get the same setting, so they behave alike.
                player.pageView.setPinchToZoom(zoomType, checked);
                player.secondaryPageView.setPinchToZoom(zoomType, checked);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if(this.reader == null) {
            return;
        }

        RadioGroup zoomMethodRadioGroup = view.findViewById(R.id.grpTapZoomMethod);
        // Children are found by position: the first radio button stands for type 0 and the second
        // for type 1.
        View tapScrollRadioButton = zoomMethodRadioGroup.getChildAt(0);
        ((RadioButton) tapScrollRadioButton).setChecked(this.reader.pageView.getPinchToZoomType() == 0);
        View pinchZoomRadioButton = zoomMethodRadioGroup.getChildAt(1);
        ((RadioButton) pinchZoomRadioButton).setChecked(this.reader.pageView.getPinchToZoomType() == 1);

        CheckBox pinchToZoomCheckBox = view.findViewById(R.id.chkPinchToZoom);
        this.checkBox = pinchToZoomCheckBox;
        pinchToZoomCheckBox.setText(pinchToZoomCheckBox.getText());
        // The listener is attached before setChecked, so it also runs when the stored state
        // differs from the layout's initial state. The night-mode box below sets its state first
        // and gets no such call.
        pinchToZoomCheckBox.setOnCheckedChangeListener(new MultiListener(2, zoomMethodRadioGroup));
        pinchToZoomCheckBox.setChecked(this.reader.pageView.pinchToZoomEnabled);

        CheckBox nightModeCheckBox = (CheckBox) view.findViewById(R.id.chkNightMode);
        nightModeCheckBox.setChecked(reader.nightMode);
        nightModeCheckBox.setOnCheckedChangeListener(new MultiListener(3, this));

        Spinner fontSpinner = (Spinner) view.findViewById(R.id.spnFontName);
        ArrayList<String> list = new ArrayList<>();
        list.add("sans");
        list.add("serif");
        list.add("monospace");
        ArrayAdapter arrayAdapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, list);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        fontSpinner.setAdapter(arrayAdapter);
        // The stored font name is looked up among the three families. An unknown name logs an
        // error and falls back to sans at index 0.
        int selectedIndex = list.indexOf(reader.displaySettings.title);
        if (selectedIndex < 0) {
            Logger.logWithLevel(6, this, "the index of font is invalid.");
            selectedIndex = 0;
        }
        fontSpinner.setSelection(selectedIndex);
        fontSpinner.setOnItemSelectedListener(new FontSpinnerListener(this));

        RangePickerView fontSizePicker = (RangePickerView) view.findViewById(R.id.spnFontSize);
        // Throws NullPointerException if the layout has no spnFontSize view.
        fontSizePicker.getClass();
        fontSizePicker.items = new ArrayList();
        // Offers 43 sizes, "8" to "50", so the position equals the size minus 8.
        for (int t = 8; t <= 50; t++) {
            fontSizePicker.items.add(Integer.valueOf(t).toString());
        }
        fontSizePicker.setTitle(requireContext().getString(R.string.fontSize1));
        // A stored size of 20 selects position 12; a stored 0 falls back to 16, at position 8.
        int currentFontSize = reader.displaySettings.startPosition;
        // Font sizes start at 8; an unset size falls back to 16.
        fontSizePicker.setCurrentPosition((currentFontSize > 0 ? currentFontSize : 16) - 8);
        fontSizePicker.setOnValueChangedListener(new FontSizeListener(this));

        SeekBar lineSpacingSeekBar = (SeekBar) view.findViewById(R.id.sbLineSpacing);
        // Spacing is stored 100 higher than progress, so the maximum of 150 covers 100 to 250 and
        // a stored 130 shows as 30.
        lineSpacingSeekBar.setMax(150);
        int currentLineSpacing = reader.displaySettings.endPosition;
        lineSpacingSeekBar.setProgress(currentLineSpacing - 100);
        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(0/*mode*/, this));

        // The ruby controls are set up only when the arguments ask for them. Without arguments
        // they stay as the layout defines them.
        boolean rubySpacingEnabled = getArguments() != null && getArguments().getBoolean("rubySpacingEnabled", false);
        if(rubySpacingEnabled) {
            CheckBox rubySpacingEnabledCheckBox = (CheckBox) view.findViewById(R.id.chkRubySpacingEnabled);
            SeekBar sbRubySpacingSeekBar = (SeekBar) view.findViewById(R.id.sbRubySpacing);
            // State is loaded before the listeners are attached, so loading sends nothing back to
            // the reader. After that, each of the two listeners sends both the spacing and the
            // flag.
            rubySpacingEnabledCheckBox.setChecked(reader.displaySettings.visible);
            sbRubySpacingSeekBar.setVisibility(View.VISIBLE);
            sbRubySpacingSeekBar.setMax(50);
            // Shows the stored spacing minus 100, so a stored 120 shows as 20, within the maximum
            // of 50.
            sbRubySpacingSeekBar.setProgress(reader.displaySettings.currentPosition - 100);
            sbRubySpacingSeekBar.setOnSeekBarChangeListener(new RubySpacingListener(this, rubySpacingEnabledCheckBox));
            rubySpacingEnabledCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this, 0, sbRubySpacingSeekBar));
        }

        // Sizes the window now that the dialog exists.
        applyFixedWidth();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the activity with the settings style; a touch outside closes it.
        Dialog dialog = new Dialog(requireActivity(), R.style.CustomStyle_DialogSettings);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Sets only the width and gravity, leaving the height as the dialog style gives it.
     */
    public final void applyFixedWidth() {
        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                // At density 3, 360dp is 1080 pixels, so a 720-pixel-wide screen gets 720 and a
                // 1440-pixel-wide one gets 1080.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // At most 360dp wide, never wider than the screen.
                layoutParams.width = (int) Math.min(TypedValue.applyDimension(1, 360, displayMetrics), (float) displayMetrics.widthPixels);
                dialog.getWindow().setAttributes(layoutParams);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait size the window again; an undefined orientation leaves it as
        // it is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: // == 2
            case Configuration.ORIENTATION_PORTRAIT:  // == 1
                applyFixedWidth();
                return;
            default:
                return;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }
}
