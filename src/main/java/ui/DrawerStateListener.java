package ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer listener of the main screen (mode 1) and the file chooser (mode 2): the soft keyboard is
 * hidden whenever a drawer opens or closes.
 */
public final class DrawerStateListener implements DrawerLayout.DrawerListener {
    public final Activity activity;
    public final int mode;

    public DrawerStateListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        hideKeyboard(drawerView);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        hideKeyboard(drawerView);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}
