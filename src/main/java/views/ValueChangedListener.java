/*
 * A single callback that passes the selected entry as a string.
 */
package views;

/**
 * What a RangePickerView tells of each entry it selects.
 */
public interface ValueChangedListener {
    void onValueChanged(String value);
}
