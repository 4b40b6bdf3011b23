/*
 * Holds the fragment it was made for and inflates the main menu resource each time the host
 * activity builds its options menu. It handles no clicks itself.
 */
package host;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

import com.priretec.constitution.R;

/**
 * A menu that a fragment puts on the activity's toolbar while its view lives (see
 * HostActivity.addMenuProvider): the reader's main menu, whose items the activity handles.
 */
public final class MainMenuProvider {
    public final Fragment fragment;

    public MainMenuProvider(Fragment fragment) {
        this.fragment = fragment;
    }

    public final void onCreateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }
}
