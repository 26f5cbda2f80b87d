/*
 * Gson-mapped address sent inside an order, holding the map coordinates as strings plus the city,
 * neighborhood, free-text description, number, unit and phone. Only phone has a getter, so the
 * other values are set through the setters and can leave the object only through reflection-based
 * serialization.
 */
package com.norrivex.zavosh.sepita.model;

import com.google.gson.annotations.SerializedName;

/**
 * The order's address: the map point and the chosen address's details.
 */
public class Address {

    private String lat;
    /**
     * The JSON key is "long", which is a Java keyword, so the field gets a legal name and this
     * annotation maps it back to the wire key.
     */
    @SerializedName("long")
    private String longitude;
    private String city;
    private String neighborhood;
    private String addressDescription;
    private String number;
    private String unit;
    private String phone;

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * Named setLong to match the JSON key, although it writes the longitude field.
     */
    public void setLong(String longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setAddressDescription(String addressDescription) {
        this.addressDescription = addressDescription;
    }

    public void setNumber(String number) {
        this.number = number;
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
}
