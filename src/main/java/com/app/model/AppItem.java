package com.app.model;

/**
 * A lock profile: its id, its name and its apps as one comma-separated package list.
 */
public class AppItem {
    public String id = "";
    public String name = "";
    /**
     * Comma-separated package names; an empty string means the profile holds no apps.
     */
    public String packages = "";
}
