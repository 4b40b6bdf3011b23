package compat;

import android.os.Build.VERSION_CODES;

import delegate.DelegateContract;
import delegate.SimpleDelegate;
import factory.ViewFactoryBase;
import legacy.LegacyDelegate;

/**
 * Chooses the delegate implementation by the SDK level.
 *
 * @see legacy.LegacyDelegate
 * @see delegate.SimpleDelegate
 */
public class VersionedFactory extends ViewFactoryBase {

    /**
     * Final, so subclasses cannot change the choice; each call returns a new delegate and none is
     * cached.
     */
    @Override
    public final DelegateContract createDelegate() {

        // The SDK level, or null when it is not known.
        Integer currentSdkVersion = SdkVersion.value;

        // Below level 34 the simple delegate is used.
        if (currentSdkVersion != null && currentSdkVersion < VERSION_CODES.UPSIDE_DOWN_CAKE)
            return new SimpleDelegate();

        // Level 34 and above, or an unknown level.
        else return new LegacyDelegate();
    }
}
