package com.priretec.lib;

/** Application-specific resources. */
public final class R$drawable {
    /**
     * Private so this class is never instantiated and serves only as a namespace.
     */
    private R$drawable() {}
}
