/*
 * FileProvider subclass adding nothing; all behaviour is inherited unchanged.
 */
package com.mirevik.puzzle;

import androidx.core.content.FileProvider;

public class MyShareFileProvider extends FileProvider {
}
