package com.priretec.io;

/**
 * Marker interface.
 */
public interface GsonSerializable {
}
