/*
 * Holds a theme's display name and an ordered list of color models that Gson serializes. The
 * constructor fixes the order: text, background and highlight colors come first, without class
 * names, then two models keyed by the verse_no and red_letter classes. Lookups by class name
 * therefore only reach the last two, while getColorModel reaches all five by index.
 */
package com.priretec.book;

import android.util.Log;

import com.priretec.io.GsonSerializable;
import com.google.gson.annotations.SerializedName;

import app.util.Logger;

import java.util.ArrayList;

/**
 * ColorTheme is a class that contains list of ColorModel.
 *
 */
public final class ColorTheme implements GsonSerializable
{
    /**
     * Display name of this color theme
     */
    @SerializedName("name")
    private String mDisplayName;
    /**
     * List of ColorModel object
     */
    @SerializedName("colorModels")
    private final ArrayList<ColorModel> mColorModels;


    /**
     * Constructor method
     *
     * @param displayName     Display name of this theme
     * @param textColor       Text color
     * @param backgroundColor Background color
     * @param highlightColor  Highlight color
     */
    public ColorTheme(String displayName, int textColor, int backgroundColor, int highlightColor)
    {
        mDisplayName = "test";
        mColorModels = new ArrayList<>();
        mDisplayName = displayName;
        mColorModels.add(new ColorModel("TextColor", textColor, null));
        mColorModels.add(new ColorModel("BackgroundColor", backgroundColor, null));
        mColorModels.add(new ColorModel("HighlightColor", highlightColor, null));
        // These two colors are the same for every theme; only the first three come from the
        // arguments.
        mColorModels.add(new ColorModel("VerseTextColor", -9408400, "verse_no"));
        mColorModels.add(new ColorModel("RedLetterTextColor", -65536, "red_letter"));
    }


    /**
     * Get <code>int</code> color value from theme for setting html command
     *
     * @param cssClassName A key value for searching color
     *
     * @return Found <code>int</code> color value
     */
    public final int getColorByCssClass(String cssClassName)
    {
        // A linear search that returns the first match. cssClassName must not be null, since
        // equals is called on it. A missing class is logged and yields 0.
        for (ColorModel colorModel : mColorModels)
        {
            if (cssClassName.equals(colorModel.getCssClassName()))
            {
                return colorModel.getColor();
            }
        }
        Logger.log(Log.ERROR, this, "css class name is not found: " + cssClassName);
        return 0;
    }


    /**
     * Return the ColorModel object at the given index
     *
     * @param index Index of the color model
     *
     * @return Found ColorModel, or an empty one if the index is out of range
     */
    public final ColorModel getColorModel(int index)
    {
        // The empty model returned for a too large index is not stored, so changing it does not
        // affect the theme. A negative index still throws from ArrayList.get.
        if (index >= mColorModels.size())
        {
            Logger.log(Log.ERROR, this, "Exception: index is out of range");
            return new ColorModel("", 0, null);
        }
        return mColorModels.get(index);
    }


    /**
     *
     * Get the number of ColorModel of this theme
     *
     * @return Number of ColorModel of this theme
     */
    public final int getColorModelCount()
    {
        return mColorModels.size();
    }


    /**
     * Get display name of this theme
     * @return String value
     */
    public final String getDisplayName()
    {
        return mDisplayName;
    }


    /**
     * Set color value of the specific color theme entity related with cssClassName
     *
     * @param color        New color value should be set
     * @param cssClassName A key value for searching
     */
    public final void setColorByCssClass(int color, String cssClassName)
    {
        // Updates the first matching model in place and stops; if none matches, nothing changes
        // apart from the log entry.
        for (ColorModel colorModel : mColorModels)
        {
            if (cssClassName.equals(colorModel.getCssClassName()))
            {
                colorModel.setColor(color);
                return;
            }
        }
        Logger.log(Log.ERROR, this, "css class name is not found: " + cssClassName);

    }
}
