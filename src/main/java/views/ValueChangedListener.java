package views;

/**
 * Listener type that RangePickerView accepts; the picker reaches its implementation directly.
 */
public interface ValueChangedListener {
}
