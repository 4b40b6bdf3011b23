/*
 * Base for fragments that treat their host activity both as their Context and as a HostActivity;
 * the cast in getHostActivity throws ClassCastException for any other activity.
 */
package app.reader2;

import android.content.Context;

import androidx.fragment.app.Fragment;

import host.HostActivity;

/**
 * nightMode starts false. getContext() always returns whatever getActivity() returns.
 */
public abstract class BaseFragment extends Fragment {
    public boolean nightMode = false;

    @Override
    public final Context getContext() {
        return getActivity();
    }

    public final HostActivity getHostActivity() {
        return (HostActivity) getActivity();
    }
}
