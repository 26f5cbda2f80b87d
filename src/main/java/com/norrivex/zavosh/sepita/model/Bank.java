/*
 * A bank choice with a fixed id and title and a changeable picked flag.
 */
package com.norrivex.zavosh.sepita.model;

/**
 * A bank to pay through.
 */
public class Bank {

    private String id;
    private String title;
    /**
     * Selected is the only field with a setter. The id and title can only be filled through
     * reflection.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
