/*
 * Checks SortedArrays' int and long binary searches: a present key gives its index, and a missing
 * key gives the complement of its insertion point. The int search takes size, key, array, while
 * the long search takes array, size, key.
 */
package search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SortedArraysTest {

    @Test
    public void findsPresentKeysAndInsertionPointsOfMissingOnes() {
        int[] ints = {1, 3, 5, 9};
        assertEquals(2, SortedArrays.binarySearchInts(4, 5, ints));
        // 4 falls between 3 and 5, so its insertion point is 2 and the result is ~2, which is −3.
        assertEquals(~2, SortedArrays.binarySearchInts(4, 4, ints));
        // only the first size elements are searched
        assertEquals(~2, SortedArrays.binarySearchInts(2, 9, ints));
        long[] longs = {-7L, 0L, 1L << 40};
        assertEquals(2, SortedArrays.binarySearchLongs(longs, 3, 1L << 40));
        assertEquals(~0, SortedArrays.binarySearchLongs(longs, 3, -8L));
        assertEquals(~3, SortedArrays.binarySearchLongs(longs, 3, Long.MAX_VALUE));
    }
}
