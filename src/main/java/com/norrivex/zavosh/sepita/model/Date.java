package com.norrivex.zavosh.sepita.model;

/**
 * A free visit date: its value and its label.
 */
public class Date {

    private String date;
    private String showDate;

    public String getDate() {
        return date;
    }

    public String getShowDate() {
        return showDate;
    }
}
