package compat;

import android.os.Build.VERSION_CODES;

import kotlin.random.Random;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.internal.PlatformImplementations;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

/**
 * Chooses the delegate implementation by the SDK level.
 *
 * @see kotlin.random.jdk8.PlatformThreadLocalRandom
 * @see kotlin.random.FallbackThreadLocalRandom
 */
public class VersionedFactory extends PlatformImplementations {

    /**
     * Final, so subclasses cannot change the choice; each call returns a new delegate and none is
     * cached.
     */
    @Override
    public final Random defaultPlatformRandom() {

        // The SDK level, or null when it is not known.
        Integer currentSdkVersion = SdkVersion.value;

        // Below level 34 the simple delegate is used.
        if (currentSdkVersion != null && currentSdkVersion < VERSION_CODES.UPSIDE_DOWN_CAKE)
            return new FallbackThreadLocalRandom();

        // Level 34 and above, or an unknown level.
        else return new PlatformThreadLocalRandom();
    }
}
