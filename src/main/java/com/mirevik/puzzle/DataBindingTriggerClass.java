/*
 * Empty class with no members.
 */
package com.mirevik.puzzle;

public class DataBindingTriggerClass {
}
