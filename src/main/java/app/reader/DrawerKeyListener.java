/*
 * When a key event arrives while the reader's end drawer is open, closes the drawer and consumes
 * the event. Otherwise returns false, so the dialog's own key handling runs.
 */
package app.reader;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerKeyListener implements DialogInterface.OnKeyListener {
    public final BookReaderFragment fragment;

    public DrawerKeyListener(BookReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
        BookReaderFragment fragment = this.fragment;
        // Stays null until onViewCreated sets it, so keys before that are never consumed.
        DrawerLayout drawerLayout = fragment.drawerLayout;
        boolean handled = false;
        // A key press first closes the open end drawer
        if (drawerLayout != null && drawerLayout.isDrawerOpen(8388613)) {
            fragment.drawerLayout.closeDrawers();
            handled = true;
        }
        return handled;
    }
}
