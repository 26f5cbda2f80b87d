/*
 * One address of the user, holding the id, title, city, neighborhood, address text, plaque, unit,
 * phone and coordinates as strings, plus a boolean picked state. Every text field except the
 * coordinates has a getter and a setter, so one object can be read into a form and written back
 * after an edit.
 */
package com.norrivex.zavosh.sepita.model;

/**
 * An address of the user as listed, added or edited on the address step.
 */
public class AddressNew {

    private String id;
    private String title;
    private String city;
    private String neighborhood;
    private String address;
    /**
     * Plaque is a plain string, so any leading zeros or letters are kept as entered.
     */
    private String plaque;
    private String unit;
    private String phone;
    /**
     * The lat and lon fields have setters but no getters, so the code shown never reads the
     * coordinates back from this object.
     */
    private String lat;
    private String lon;
    /**
     * Of all the fields, selected is the only one that is not a string, and it defaults to false
     * in a new object.
     */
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaque() {
        return plaque;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
