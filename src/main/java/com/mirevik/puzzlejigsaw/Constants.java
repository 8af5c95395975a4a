/*
 * Holds one shared string constant naming the share file provider.
 */
package com.mirevik.puzzlejigsaw;

public class Constants {
    public static final String FILE_CONTENT_FILEPROVIDER = "com.mirevik.puzzlejigsaw.share.fileProvider";
}
