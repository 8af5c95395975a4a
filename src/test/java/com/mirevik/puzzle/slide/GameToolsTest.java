/*
 * Checks GameTools two ways, treating the value n*n as the gap. For sizes 3 to 6, a shuffled grid
 * must hold each of 1..n*n exactly once, must differ from the solved order and must obey the
 * reachability parity rule. For 3x3, the move list from go() is replayed on a copy of the start;
 * each move must be a single step into the gap, and the last must leave the goal.
 */
package com.mirevik.puzzle.slide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

public class GameToolsTest {

    @Test
    public void shuffledGridsAreSolvableAndNotSolved() {
        for (int n = 3; n <= 6; n++) {
            int[] flat = Arrays.stream(new GameTools(n, n).randomArrays()).flatMapToInt(Arrays::stream).toArray();
            int[] sorted = flat.clone();
            Arrays.sort(sorted);
            int[] solved = new int[n * n];
            Arrays.setAll(solved, i -> i + 1);
            assertArrayEquals(solved, sorted);
            assertFalse(Arrays.equals(solved, flat));
            // Each slide swaps the gap with a tile and moves the gap by one, so a grid is
            // reachable exactly when its permutation parity matches the gap's distance from home.
            int inversions = 0;
            for (int i = 0; i < flat.length; i++)
                for (int j = i + 1; j < flat.length; j++)
                    if (flat[i] > flat[j]) inversions++;
            int gap = Arrays.stream(flat).boxed().toList().indexOf(n * n);
            // Example: with n=3 and the gap at index 0, the gap is 2+2=4 slides from home, so the
            // inversion count must be even.
            assertEquals("size " + n, (n - 1 - gap / n + n - 1 - gap % n) % 2, inversions % 2);
        }
    }

    @Test
    public void solverMovesSolveAShuffled3x3() {
        int[][] goal = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        int[][] start = new GameTools(3, 3).randomArrays();
        int[][] board = Arrays.stream(start).map(int[]::clone).toArray(int[][]::new);
        for (int tile : new GameTools(goal, start).go()) {
            int r = tile / 3, c = tile % 3;
            int gap = Arrays.stream(board).flatMapToInt(Arrays::stream).boxed().toList().indexOf(9);
            // Each move names a flat index next to the gap, e.g. gap 4 and tile 1 gives
            // |1-0|+|1-1| = 1.
            assertEquals(1, Math.abs(gap / 3 - r) + Math.abs(gap % 3 - c));
            board[gap / 3][gap % 3] = board[r][c];
            board[r][c] = 9;
        }
        assertArrayEquals(goal, board);
    }
}
