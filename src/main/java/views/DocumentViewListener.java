package views;

/**
 * Listener type that DocumentView accepts; it declares no callbacks.
 */
public interface DocumentViewListener {
}
