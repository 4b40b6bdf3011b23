/*
 * Hides the soft keyboard through DialogUtils once a drawer has fully opened or fully closed,
 * passing the drawer's view. Sliding and state changes do nothing.
 */
package ui;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.util.DialogUtils;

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

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        // Fires after the drawer is fully open, not while it is dragged, so a half-pulled drawer
        // leaves the keyboard up.
        DialogUtils.hideKeyboard(activity, drawerView);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        DialogUtils.hideKeyboard(activity, drawerView);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}
