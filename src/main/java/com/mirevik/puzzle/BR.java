/*
 * Placeholder holder class with one constant, _all, set to zero.
 */
package com.mirevik.puzzle;

public class BR {
  public static final int _all = 0;
}
