/*
 * Builds the file-provider authority string from the application id.
 */
package com.mirevik.puzzle;

public class Constants {
    public static final String FILE_CONTENT_FILEPROVIDER =  BuildConfig.APPLICATION_ID+".share.fileProvider";
}
