package com.mirevik.puzzle.hld;

import android.graphics.RectF;

/**
 * One block of the sliding-block board, placed in cells: areaX and areaY are its top-left column
 * and row, areaW and areaH its size. type indexes GameView's colour table (0 is the 2 by 2 block)
 * and who tells the pieces apart. offsetX and offsetY of 1 mean no inset. rect is set by
 * GameView.initData.
 */
public class Piece {
    int who;
    int type;
    int areaX, areaY, areaW, areaH;
    int offsetX = 1, offsetY = 1;
    RectF rect;

    Piece(int who, int type, int areaX, int areaY, int areaW, int areaH) {
        this.who = who;
        this.type = type;
        this.areaX = areaX;
        this.areaY = areaY;
        this.areaW = areaW;
        this.areaH = areaH;
    }
}
