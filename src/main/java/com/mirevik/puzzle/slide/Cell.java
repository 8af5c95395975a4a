package com.mirevik.puzzle.slide;

import android.graphics.RectF;

/**
 * One slot of the sliding board: the label shown in it, whether it is the gap, its rect in the
 * board's content coordinates and the text baseline for the label.
 */
public class Cell {
    private String num;
    private boolean empty;
    private RectF rect;
    private float baseline;

    public Cell() {
    }

    public Cell(String num, boolean empty) {
        this.num = num;
        this.empty = empty;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public float getBaseline() {
        return baseline;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    /**
     * Copies the other cell's values; the rect is shared, not copied.
     */
    public void setCell(Cell cell) {
        num = cell.num;
        empty = cell.empty;
        rect = cell.rect;
        baseline = cell.baseline;
    }
}
