/*
 * Holds one static switch that is read through isAdvancedFunctionEnabled.
 */
package app.settings;

/**
 * Application-wide switches.
 */
public final class AppSettings {
    /** The advanced functions (the language picker) stay off; nothing in the app turns them on. */
    public static boolean advancedFunctionEnabled = false;

    /**
     * Returns the static field, so a change to it is seen at once.
     */
    public static boolean isAdvancedFunctionEnabled() {
        return advancedFunctionEnabled;
    }
}
