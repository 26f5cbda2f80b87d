/*
 * A car-wash option with an id, a title and a picked flag, each of which has a getter and a
 * setter.
 */
package com.norrivex.zavosh.sepita.model;

/**
 * A car-wash type as listed on the car-wash step, with its picked state.
 */
public class TypeCarWash {

    /**
     * The field has the same name and type as the carwashServiceId field in PostOrderObject and
     * PostOrderNew.
     */
    private String carwashServiceId;
    private String title;
    /**
     * The picked state is a boolean and defaults to false.
     */
    private boolean selected;

    public String getCarwashServiceId() {
        return carwashServiceId;
    }

    public void setCarwashServiceId(String carwashServiceId) {
        this.carwashServiceId = carwashServiceId;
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
