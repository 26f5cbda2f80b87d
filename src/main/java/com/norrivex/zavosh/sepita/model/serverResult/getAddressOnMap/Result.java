/*
 * A titled map point whose coordinates are kept as strings.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getAddressOnMap;

import com.google.gson.annotations.SerializedName;

/**
 * A saved place shown on the map.
 */
public class Result {

    private String id;
    private String title;
    private String lat;
    /**
     * long is a Java keyword, so the JSON key long is mapped onto the field longitude, which
     * getLong returns.
     */
    @SerializedName("long")
    private String longitude;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLat() {
        return lat;
    }

    public String getLong() {
        return longitude;
    }
}
