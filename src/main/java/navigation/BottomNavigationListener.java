/*
 * Switches the END drawer's panel on each bottom navigation pick. Each of the three fragments is
 * shown or hidden by comparing its item id with the picked one. When the chapter tab is picked,
 * the chapter list is first refreshed from the current book.
 */
package navigation;

import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationBarView;
import com.priretec.constitution.MainActivity;
import com.priretec.constitution.R;

/**
 * Bottom navigation of the END drawer: shows the chapter, search or dictionary panel and hides the
 * others.
 */
public final class BottomNavigationListener implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public BottomNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Skips a fragment that is null or has no view yet, and GONE frees the hidden panel's layout
     * space.
     */
    public static void show(Fragment fragment, boolean visible) {
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navigation_chapter) {
            activity.chapterChooserFragment.setChapters(activity.bookReaderFragment.currentBook);
        }
        show(activity.chapterChooserFragment, id == R.id.navigation_chapter);
        show(activity.searchFragment, id == R.id.navigation_search);
        show(activity.dictionaryManagerFragment, id == R.id.navigation_dictionary);
        // Returning true makes the bar mark the picked item as selected.
        return true;
    }
}
