/*
 * Builds one shared registry in a static initializer, holding a Light and a Dark theme.
 */
package com.priretec.book;

import java.util.ArrayList;

/**
 * ThemeRegistry is a singleton class that holds an array with <code>ColorTheme</code> objects.
 */
public final class ThemeRegistry
{
    public ArrayList themes;
    public static final ThemeRegistry instance;

    /**
     * Creates the single instance with the default themes.
     */
    static
    {
        final ThemeRegistry newTheme = new ThemeRegistry();
        newTheme.themes = new ArrayList<>();
        newTheme.populateThemes();
        instance = newTheme;
    }
    
    
    public final void populateThemes()
    {
        // Clearing first means a repeated call resets to the two default themes and discards any
        // color changes made to them.
        themes.clear();
        themes.add(new ColorTheme("Light", -15724528, -1, -5254421));
        themes.add(new ColorTheme("Dark", -7303024, -15724528, 3158074));
    }


}
