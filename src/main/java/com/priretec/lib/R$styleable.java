package com.priretec.lib;

/**
 * Attribute Keys
 */
public final class R$styleable {
    /**
     * Private so this class is never instantiated and serves only as a namespace.
     */
    private R$styleable() {}
}
