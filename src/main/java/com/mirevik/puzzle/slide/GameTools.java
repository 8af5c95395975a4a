package com.mirevik.puzzle.slide;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;
import java.util.Random;

/**
 * Grids for the sliding board hold the labels 1..rows*cols, where rows*cols is the gap. Shuffles
 * a grid, and finds the moves that take a start grid to a goal grid (IDA* with the Manhattan
 * distance: quick for 3x3, too slow for larger boards).
 */
public class GameTools {
    private static final int[][] DIRS = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
    private final Random random = new Random();
    private final int rows;
    private final int cols;
    private int[][] goal;
    private int[][] start;
    private int[] board;
    private int[] goalRow;
    private int[] goalCol;
    private final Deque<Integer> path = new ArrayDeque<>();

    public GameTools(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    public GameTools(int[][] goal, int[][] start) {
        this(goal.length, goal[0].length);
        this.goal = goal;
        this.start = start;
    }

    /**
     * Slides the gap at random from the solved grid, so the result is always solvable, and slides
     * again while it is still solved.
     */
    public int[][] randomArrays() {
        int[][] grid = new int[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                grid[i][j] = i * cols + j + 1;
            }
        }
        int r = rows - 1, c = cols - 1;
        boolean solved = true;
        while (solved) {
            for (int n = 0; n < rows * cols * 20; n++) {
                int[] d = DIRS[random.nextInt(DIRS.length)];
                int nr = r + d[0], nc = c + d[1];
                if (nr < 0 || nr >= rows || nc < 0 || nc >= cols) continue;
                grid[r][c] = grid[nr][nc];
                grid[nr][nc] = rows * cols;
                r = nr;
                c = nc;
            }
            solved = true;
            for (int i = 0; i < rows * cols; i++) {
                solved &= grid[i / cols][i % cols] == i + 1;
            }
        }
        return grid;
    }

    /**
     * @return the fewest moves from start to goal, in order: each is the index
     * row * cols + col of the tile that slides into the gap.
     */
    public Queue<Integer> go() {
        board = new int[rows * cols];
        goalRow = new int[rows * cols + 1];
        goalCol = new int[rows * cols + 1];
        int gap = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                board[i * cols + j] = start[i][j];
                if (start[i][j] == rows * cols) gap = i * cols + j;
                goalRow[goal[i][j]] = i;
                goalCol[goal[i][j]] = j;
            }
        }
        int bound = distance();
        while (true) {
            int next = search(gap, 0, bound, -1);
            if (next < 0) return path;
            bound = next;
        }
    }

    /**
     * Sum of the tiles' Manhattan distances to their goal slots, the gap left out.
     */
    private int distance() {
        int sum = 0;
        for (int k = 0; k < board.length; k++) {
            if (board[k] == rows * cols) continue;
            sum += Math.abs(k / cols - goalRow[board[k]]) + Math.abs(k % cols - goalCol[board[k]]);
        }
        return sum;
    }

    /**
     * Depth-first search within the bound, never undoing the last move. Returns -1 once solved
     * (the moves are then in path), else the smallest cost found beyond the bound.
     */
    private int search(int gap, int g, int bound, int prev) {
        int h = distance();
        if (g + h > bound) return g + h;
        if (h == 0) return -1;
        int min = Integer.MAX_VALUE;
        for (int[] d : DIRS) {
            int r = gap / cols + d[0], c = gap % cols + d[1];
            int tile = r * cols + c;
            if (r < 0 || r >= rows || c < 0 || c >= cols || tile == prev) continue;
            board[gap] = board[tile];
            board[tile] = rows * cols;
            path.addLast(tile);
            int t = search(tile, g + 1, bound, gap);
            if (t < 0) return -1;
            path.removeLast();
            board[tile] = board[gap];
            board[gap] = rows * cols;
            min = Math.min(min, t);
        }
        return min;
    }
}
