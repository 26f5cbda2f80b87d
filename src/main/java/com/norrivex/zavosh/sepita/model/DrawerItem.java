/*
 * A navigation drawer row, built with its title and icon, with a settable id and picked state.
 */
package com.norrivex.zavosh.sepita.model;

/**
 * A row of the navigation drawer.
 */
public class DrawerItem {

    /**
     * The id has a setter but no getter, so only reflection can read it back.
     */
    private int id;
    private String title;
    private int icon;
    private boolean selected;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only title and icon are set here, so id stays 0 and selected stays false until their setters
     * are called.
     */
    public DrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
