package com.mirevik.vo;

/**
 * One entry of photo.xml: a file name, whether it is a built-in sample (a raw resource) and
 * whether it is fixed (the add tile).
 */
public class PhotoItem {
    private final String fileName;
    private final boolean sample;
    private final boolean fixed;

    public PhotoItem(String fileName, boolean sample, boolean fixed) {
        this.fileName = fileName;
        this.sample = sample;
        this.fixed = fixed;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isSample() {
        return sample;
    }

    public boolean isFixed() {
        return fixed;
    }
}
