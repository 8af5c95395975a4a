/*
 * Checks both MatrixUtils transforms on one 2 by 3 grid: mirroring reverses each row, and a
 * quarter turn counterclockwise gives a 3 by 2 grid whose first row is the old last column.
 */
package com.mirevik.business;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MatrixUtilsTest {

    @Test
    public void mirrorsRowsAndTurnsAQuarterCounterclockwise() {
        int[][] src = {{1, 2, 3}, {4, 5, 6}};

        int[][] mirrored = new int[2][3];
        MatrixUtils.horizontalMirror(src, mirrored);
        assertArrayEquals(new int[][]{{3, 2, 1}, {6, 5, 4}}, mirrored);

        int[][] turned = new int[3][2];
        MatrixUtils.rotateCounterclockwise90(src, turned);
        assertArrayEquals(new int[][]{{3, 6}, {2, 5}, {1, 4}}, turned);
        // The source must come out unchanged, because each result goes into its own array.
        assertArrayEquals(new int[][]{{1, 2, 3}, {4, 5, 6}}, src);
    }
}
