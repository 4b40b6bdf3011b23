/*
 * Rebuilds the manager toolbar when a child fragment attach is reported to it. The menu is
 * cleared; the navigation icon is removed for the dictionary list, or set to a dark-gray clear
 * icon for the editor. The attached fragment then inflates its own options into the toolbar menu.
 * Any other fragment type is logged and leaves the menu empty.
 */
package app.dictionary;

import android.graphics.PorterDuff;
import android.view.Menu;

import androidx.fragment.app.FragmentOnAttachListener;

import app.util.Logger;

import com.priretec.dictionary.DictionaryManagerFragment;
import com.priretec.constitution.R;

public final class FragmentMenuUpdater implements FragmentOnAttachListener {
    public final DictionaryManagerFragment fragment;

    public FragmentMenuUpdater(DictionaryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAttachFragment(androidx.fragment.app.FragmentManager fragmentManager, androidx.fragment.app.Fragment fragment) {
        DictionaryManagerFragment managerFragment = this.fragment;
        Menu menu = managerFragment.toolbar.getMenu();
        menu.clear();
        if (fragment instanceof DictionaryListFragment) {
            managerFragment.toolbar.setNavigationIcon(null);
        } else if (fragment instanceof EditorFragment) {
            managerFragment.toolbar.setNavigationIcon(R.drawable.ic_clear);
            if (managerFragment.toolbar.getNavigationIcon() != null) {
                managerFragment.toolbar.getNavigationIcon().setColorFilter(
                        managerFragment.getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            Logger.log(6, this.fragment, "Exception: unknown fragment is attached");
            return;
        }
        fragment.onCreateOptionsMenu(menu, managerFragment.requireActivity().getMenuInflater());
    }
}
