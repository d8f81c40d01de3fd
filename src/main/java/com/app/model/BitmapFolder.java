package com.app.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A folder shown with an in-memory thumbnail; files holds the paths of its images.
 */
public class BitmapFolder {
    /**
     * Held in memory, and null until a thumbnail is set.
     */
    public Bitmap thumbnail;
    public String name = "";
    public ArrayList<String> files = new ArrayList<String>();
}
