package com.mirevik.business;

/**
 * Turns the number grids of the block puzzles. The caller allocates dst with the result's shape.
 */
public class MatrixUtils {

    /**
     * Mirrors each row left to right. dst is [rows][cols], like src.
     */
    public static void horizontalMirror(int[][] src, int[][] dst) {
        for (int y = 0; y < src.length; y++) {
            int cols = src[y].length;
            for (int x = 0; x < cols; x++) {
                dst[y][cols - 1 - x] = src[y][x];
            }
        }
    }

    /**
     * Turns the grid a quarter counterclockwise: the first row, read right to left, becomes the
     * first column. dst is [cols][rows].
     */
    public static void rotateCounterclockwise90(int[][] src, int[][] dst) {
        for (int y = 0; y < src.length; y++) {
            int cols = src[y].length;
            for (int x = 0; x < cols; x++) {
                dst[cols - 1 - x][y] = src[y][x];
            }
        }
    }
}
