/*
 * Subclasses FileProvider, adding only an explicit no-argument constructor.
 */
package com.mirevik.puzzlejigsaw;

import androidx.core.content.FileProvider;

public class MyShareFileProvider extends FileProvider {
    public MyShareFileProvider() {
        super();
    }
}
