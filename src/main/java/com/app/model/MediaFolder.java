package com.app.model;

import java.util.ArrayList;

/**
 * A device image folder: the path of its thumbnail image, its name and the paths of its images.
 */
public class MediaFolder {
    /**
     * This is a file path, not a bitmap; it is empty until set.
     */
    public String thumbPath = "";
    public String name = "";
    public ArrayList<String> files = new ArrayList<String>();
}
