package com.app.model;

/**
 * Themes of the content server; callers create items with theme.new ThemeItem().
 */
public class Theme {

    /**
     * The class is inner, not static, so an item needs an enclosing Theme instance.
     */
    public class ThemeItem {
        public String image = "";
        public String name = "";
        // package name of the theme
        public String id = "";
        // lock type the theme is for: pattern, pin, password, picture or paint
        public String type = "";
    }
}
