/*
 * A home-grid service that has getters only, so it is filled by deserialization. It holds an id,
 * two titles, an image URL, a type code and an active flag.
 */
package com.norrivex.zavosh.sepita.model;

/**
 * A bookable service on the home grid.
 */
public class Service {

    private String id;
    private String title;
    private String englishTitle;
    private String imageUrl;
    /**
     * The type code is a raw string, which this class does not check.
     */
    private String serviceTypeCode;
    /**
     * The field name isActive, not active, sets the wire key under name-based mapping. That is why
     * the getter is getIsActive.
     */
    private boolean isActive;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getServiceTypeCode() {
        return serviceTypeCode;
    }

    public boolean getIsActive() {
        return isActive;
    }
}
