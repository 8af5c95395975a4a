package com.mirevik.puzzle.hld;

/**
 * One level: its id, its least number of steps, and its starting layout.
 */
public class Game {
    private final int id;
    private final int setpCount;
    private final Piece[] pieces;

    Game(int id, int setpCount, Piece[] pieces) {
        this.id = id;
        this.setpCount = setpCount;
        this.pieces = pieces;
    }

    public int getId() {
        return id;
    }

    public int getSetpCount() {
        return setpCount;
    }

    /**
     * A fresh copy of the starting layout on each call, since GameView moves the pieces it is
     * given.
     */
    public Piece[] getPieces() {
        Piece[] copy = new Piece[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            Piece p = pieces[i];
            copy[i] = new Piece(p.who, p.type, p.areaX, p.areaY, p.areaW, p.areaH);
        }
        return copy;
    }
}
