/*
 * Five move directions; canMove handles the first four and refuses BACK.
 */
package com.mirevik.puzzle.hld;

public enum Direction {
    TOP,RIGHT,BOTTOM,LEFT,BACK
}
