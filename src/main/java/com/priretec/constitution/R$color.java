package com.priretec.constitution;

/**
 * Holds no members; the private constructor blocks outside instantiation.
 */
public final class R$color {
    private R$color() {
    }
}
