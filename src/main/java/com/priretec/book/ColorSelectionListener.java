/*
 * Declares an empty interface with no methods or constants.
 */
package com.priretec.book;

public interface ColorSelectionListener {
}
