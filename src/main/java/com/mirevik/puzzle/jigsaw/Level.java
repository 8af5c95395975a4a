/*
 * Holds a jigsaw level's width count, height count and raw resource id; the fields are
 * package-visible, so same-package code can also read them directly.
 */
package com.mirevik.puzzle.jigsaw;

class Level {
    int widthCount;
    int heightCount;
    int svgRawId;

    public Level(int widthCount, int heightCount, int svgRawId) {
        this.widthCount = widthCount;
        this.heightCount = heightCount;
        this.svgRawId = svgRawId;
    }

    public int getWidthCount() {
        return widthCount;
    }

    public int getHeightCount() {
        return heightCount;
    }

    public int getSvgRawId() {
        return svgRawId;
    }
}
