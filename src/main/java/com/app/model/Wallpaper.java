package com.app.model;

/**
 * Images: backgrounds of the content server and intruder photos; callers create items with
 * wallpaper.new CapturedPhoto().
 */
public class Wallpaper {

    /**
     * The class is inner, not static, so an enclosing Wallpaper is needed. Every field starts
     * empty, never null.
     */
    public class CapturedPhoto {
        public String id = "";
        public String name = "";
        public String url = "";
        public String thumbUrl = "";
        // local file
        public String path = "";
        // for intruder photos: "<package>-<time>", read back by PrefUtils.parseAppInfo
        public String info = "";
    }
}
