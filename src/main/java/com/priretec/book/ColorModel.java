/*
 * A named color value with an optional CSS class name that ColorTheme uses as a lookup key; Gson
 * reads and writes the three fields under the names in their annotations.
 */
package com.priretec.book;

import com.priretec.io.GsonSerializable;
import com.google.gson.annotations.SerializedName;

public final class ColorModel implements GsonSerializable
{
    /**
     * Name or title of this color model
     */
    @SerializedName("name")
    private String mName;
    /**
     * Color value in integer
     */
    @SerializedName("color")
    private int mColor;
    /**
     * CSS class name related with this color model
     */
    @SerializedName("cssClassName")
    private String mCssClassName;


    /**
     * Constructor method
     *
     * @param name         Name or title of this color model
     * @param color        Color value in integer
     * @param cssClassName CSS class name that ColorTheme uses as the key of this color model
     */
    public ColorModel(String name, int color, String cssClassName)
    {
        mName = name;
        mColor = color;
        // cssClassName may be null, and a model with a null class name is never found by a class
        // name lookup.
        mCssClassName = cssClassName;
    }


    /**
     * Get color value
     *
     * @return Color in integer
     */
    public final int getColor()
    {
        return mColor;
    }
    /**
     * Get CSS class name
     *
     * @return <code>String</code> value
     */
    public final String getCssClassName()
    {
        return mCssClassName;
    }


    /**
     * Set color value in integer
     *
     * @param newColor In integer color value
     */
    public final void setColor(int newColor)
    {
        mColor = newColor;
    }
}
