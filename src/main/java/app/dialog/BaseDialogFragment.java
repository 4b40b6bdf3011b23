/*
 * Base for dialog fragments whose window size follows overridable width and height ratios of the
 * screen. onCreateDialog builds a FragmentDialog that closes on an outside touch. updateWindowSize
 * resizes its window once the view exists and again on each configuration change, so a rotation
 * recomputes the size from the new display metrics. Cancel and attach handling are final and add
 * nothing of their own.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        updateWindowSize();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new FragmentDialog(this, requireContext());
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Subclasses override these ratios; updateWindowSize applies getWidthRatio to the width and
     * getHeightRatio to the height.
     */
    public float getWidthRatio() {
        return 0.9f;
    }
    public float getHeightRatio() {
        return 0.9f;
    }

    // A ratio of -1 or -2 means MATCH_PARENT or WRAP_CONTENT, a value above 2 is a size in pixels.
    public final void updateWindowSize() {
        // Before the dialog is created getDialog returns null and the method does nothing.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;
                if (screenWidth >= screenHeight) {
                    attributes.width = (int) (screenWidth * 0.9d);
                    attributes.height = -1;
                } else {
                    attributes.width = -1;
                    attributes.height = (int) (screenHeight * 0.95d);
                }
                attributes.gravity = Gravity.CENTER;

                // A ratio between 0 and 2 scales the screen size: 0.9 on a 1080 by 1920 screen
                // gives 972 by 1728 pixels. The checks below then replace the result for the
                // special values.
                attributes.width = (int) (displayMetrics.widthPixels * getWidthRatio());
                attributes.height = (int) (displayMetrics.heightPixels * getHeightRatio());

                if(getHeightRatio() == -2) {
                    attributes.height = -2;
                }
                else if(getHeightRatio() == -1) {
                    attributes.height = -1;
                }
                else if(getHeightRatio() > 2) {
                    // The cast truncates, so a ratio of 600.5 gives 600 pixels.
                    attributes.height = (int) getHeightRatio();
                }

                if(getWidthRatio() == -2) {
                    attributes.width = -2;
                }
                else if(getWidthRatio() == -1) {
                    attributes.width = -1;
                }
                else if(getWidthRatio() > 2) {
                    attributes.width = (int) getWidthRatio();
                }

                // Writing the attributes back applies the new size and the centred gravity to the
                // window.
                dialog.getWindow().setAttributes(attributes);
            }
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {}

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the size because the display's width and height in pixels change on rotation.
        updateWindowSize();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }
}
