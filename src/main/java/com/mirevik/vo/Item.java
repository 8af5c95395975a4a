package com.mirevik.vo;

import android.content.Intent;

/**
 * One card of the home screen: its title, its icon and the screen it opens.
 */
public class Item {
    private final String name;
    private final int imgId;
    private final Intent intent;

    public Item(String name, int imgId, Intent intent) {
        this.name = name;
        this.imgId = imgId;
        this.intent = intent;
    }

    public String getName() {
        return name;
    }

    public int getImgId() {
        return imgId;
    }

    public Intent getIntent() {
        return intent;
    }
}
