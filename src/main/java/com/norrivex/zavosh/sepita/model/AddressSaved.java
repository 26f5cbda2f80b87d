/*
 * A named saved place with an id, a title and a single Google Maps LatLng, so the position can be
 * used directly as a map coordinate.
 */
package com.norrivex.zavosh.sepita.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A saved place in the map screen's list.
 */
public class AddressSaved {

    private String id;
    private String title;
    /**
     * The Maps LatLng type is immutable, so moving a place means setting a new LatLng.
     */
    private LatLng latLng;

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

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
