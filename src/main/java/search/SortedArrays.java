/*
 * Holds shared empty arrays and binary search over the first size elements of an ascending int or
 * long array. Each search returns the matching index, or ~insertionPoint when nothing matches.
 */
package search;

import kotlin.jvm.internal.Intrinsics;

/**
 * Binary search helpers for sorted primitive arrays.
 */
public abstract class SortedArrays {
public static final int[] EMPTY_INTS = new int[0];

public static final Object[] EMPTY_OBJECTS = new Object[0];

public static final int binarySearchInts(int size, int value, int[] array) {

    // The array must be sorted in ascending order.
    Intrinsics.checkNotNullParameter(array, "array");
    int lo = 0;
    int hi = size - 1;
    while (lo <= hi) {
        // The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
        int mid = (lo + hi) >>> 1;
        int midVal = array[mid];
        if (midVal < value) {
            lo = mid + 1;
        }
        else if (midVal <= value) {
            return mid;
        }
        else {
            hi = mid - 1;
        }
    }
    // For example, searching 4 in {1,3,5} ends with lo = 2, so the result is ~2 = -3.
    return ~lo;
}

public static final int binarySearchLongs(long[] array, int size, long value) {

    // The array must be sorted in ascending order.
    Intrinsics.checkNotNullParameter(array, "array");
    int lo = 0;
    int hi = size - 1;
    while (lo <= hi) {
        int mid = (lo + hi) >>> 1;
        long midVal = array[mid];
        if (midVal < value) {
            lo = mid + 1;
        }
        else if (midVal <= value) {
            return mid;
        }
        else {
            hi = mid - 1;
        }
    }
    return ~lo;
}
}
