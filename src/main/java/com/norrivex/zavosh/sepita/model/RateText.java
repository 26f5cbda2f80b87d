package com.norrivex.zavosh.sepita.model;

/**
 * A rating reason as shown in the rate dialog, with its picked state.
 */
public class RateText {

    private String id;
    private String title;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
