package app.reader2;

import android.content.Context;

import androidx.fragment.app.r_2;

/**
 * nightMode starts false. i() always returns whatever g() returns.
 */
public abstract class BaseFragment extends r_2 {
    public boolean nightMode = false;

    @Override
    public final Context i() {
        return g();
    }
}
