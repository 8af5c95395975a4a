/*
 * Callbacks from MyPhotoAdapter: add request or chosen photo URI.
 */
package com.mirevik.puzzle;

import android.net.Uri;

public interface MyPhotoListener {
    void clickAdd();
    void click(Uri photoUri);
}
