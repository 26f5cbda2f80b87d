/*
 * One saved address from the addresses reply, every part kept as a string as the server sends it.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getAddress;

/**
 * A saved address of the user.
 */
public class Result {

    /**
     * The id is text too; JSON keys must match these field names exactly, so renaming a field
     * changes which key is read.
     */
    private String id;
    private String title;
    private String city;
    private String cityArea;
    private String body;
    private String number;
    private String unitNumber;
    private String phone;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }

    public String getCityArea() {
        return cityArea;
    }

    public String getBody() {
        return body;
    }

    public String getNumber() {
        return number;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getPhone() {
        return phone;
    }
}
