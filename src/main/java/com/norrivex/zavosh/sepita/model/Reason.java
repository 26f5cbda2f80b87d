package com.norrivex.zavosh.sepita.model;

/**
 * A reason offered when rating an order.
 */
public class Reason {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
