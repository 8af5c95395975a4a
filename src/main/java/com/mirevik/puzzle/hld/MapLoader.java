package com.mirevik.puzzle.hld;

import java.util.ArrayList;
import java.util.List;

/**
 * The levels: classic layouts of the 4 by 5 puzzle, each with its least number of steps (moving
 * one block any distance counts as one step). In the pictures, rows run top to bottom: 0 is the
 * 2 by 2 block, = the 2 by 1, | the 1 by 2, o the 1 by 1 and . an empty cell.
 */
public class MapLoader {

    public static List<Game> read() {
        List<Game> games = new ArrayList<>();
        // |00| / |00| / |==| / |oo| / o..o
        games.add(new Game(0, 81, pieces(
                1, 0, 2, 2,
                1, 2, 2, 1,
                0, 0, 1, 2,
                3, 0, 1, 2,
                0, 2, 1, 2,
                3, 2, 1, 2,
                1, 3, 1, 1,
                2, 3, 1, 1,
                0, 4, 1, 1,
                3, 4, 1, 1)));
        // |00| / |00| / o==o / |oo| / |..|
        games.add(new Game(1, 70, pieces(
                1, 0, 2, 2,
                1, 2, 2, 1,
                0, 0, 1, 2,
                3, 0, 1, 2,
                0, 3, 1, 2,
                3, 3, 1, 2,
                0, 2, 1, 1,
                3, 2, 1, 1,
                1, 3, 1, 1,
                2, 3, 1, 1)));
        // |00| / |00| / oooo / |==| / |..|
        games.add(new Game(2, 60, pieces(
                1, 0, 2, 2,
                1, 3, 2, 1,
                0, 0, 1, 2,
                3, 0, 1, 2,
                0, 3, 1, 2,
                3, 3, 1, 2,
                0, 2, 1, 1,
                1, 2, 1, 1,
                2, 2, 1, 1,
                3, 2, 1, 1)));
        // o00o / |00| / |==| / |oo| / |..|
        games.add(new Game(3, 72, pieces(
                1, 0, 2, 2,
                1, 2, 2, 1,
                0, 1, 1, 2,
                3, 1, 1, 2,
                0, 3, 1, 2,
                3, 3, 1, 2,
                0, 0, 1, 1,
                3, 0, 1, 1,
                1, 3, 1, 1,
                2, 3, 1, 1)));
        return games;
    }

    /**
     * Takes areaX, areaY, areaW and areaH of each piece in turn; the n-th piece gets who and type
     * n, so the 2 by 2 block must come first.
     */
    private static Piece[] pieces(int... cells) {
        Piece[] pieces = new Piece[cells.length / 4];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = new Piece(i, i, cells[4 * i], cells[4 * i + 1], cells[4 * i + 2], cells[4 * i + 3]);
        }
        return pieces;
    }
}
