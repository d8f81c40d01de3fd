package com.app.model;

import android.graphics.Bitmap;

/**
 * An image of a grid that can be selected. path is the file the bitmap was read from.
 */
public class SelectableItem {
    public Bitmap bitmap;
    public String path = "";
    /**
     * Every new item starts unselected.
     */
    public boolean selected = false;
}
