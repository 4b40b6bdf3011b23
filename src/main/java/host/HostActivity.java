/*
 * Lets fragments add menu providers to the activity's options menu for the life of a lifecycle
 * owner. Adding a provider rebuilds the menu at once. An observer on the owner removes the
 * provider and rebuilds the menu again on ON_DESTROY. onCreateOptionsMenu then has every listed
 * provider inflate into the same menu.
 */
package host;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

/**
 * The app's activity base. Menus added with addMenuProvider stand on the toolbar until their
 * owner's lifecycle is destroyed.
 */
public class HostActivity extends AppCompatActivity {
    public final ArrayList<MainMenuProvider> menuProviders = new ArrayList<>();

    public void addMenuProvider(MainMenuProvider provider, LifecycleOwner owner) {
        menuProviders.add(provider);
        invalidateOptionsMenu();
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                menuProviders.remove(provider);
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Providers inflate in the order they were added, and one added twice inflates its items
        // twice.
        for (MainMenuProvider provider : menuProviders) {
            provider.onCreateMenu(menu, getMenuInflater());
        }
        return true;
    }
}
