package com.norrivex.zavosh.sepita.model;

/**
 * Duration and amount of a service detail at a given total quantity.
 */
public class ServiceDetailInfoItem {

    private int total;
    private int duration;
    private int amount;

    public int getTotal() {
        return total;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmount() {
        return amount;
    }
}
