package layout;

/**
 * What a ClearableEditText reports its icon taps to.
 */
public interface IconClickListener {
}
