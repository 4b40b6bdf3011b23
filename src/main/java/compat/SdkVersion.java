/*
 * Reads the SDK level through reflection, so it works without a direct Build reference and off
 * Android.
 */
package compat;

/**
 * The platform's SDK level, read once by reflection; null off Android or when it is not positive.
 */
public final class SdkVersion {
    /**
     * Computed once when the class is initialised; later reads return the same value.
     */
    public static final Integer value = read();

    private static Integer read() {
        try {
            Object level = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return level instanceof Integer && (Integer) level > 0 ? (Integer) level : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
