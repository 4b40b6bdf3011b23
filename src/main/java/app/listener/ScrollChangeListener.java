package app.listener;

/**
 * Listener type that NestedWebView accepts; it declares no callbacks.
 */
public interface ScrollChangeListener {
}
