/*
 * Per-detail pricing data for a service: an amount, four integer step settings for quantity, time
 * and price, and a table of ServiceDetailInfoItem rows that gives the duration and amount for each
 * total quantity. Only the picked flag can be changed.
 */
package com.norrivex.zavosh.sepita.model;

import java.util.List;

/**
 * A detail of a service: its quantity steps, or its price when it is picked.
 */
public class ServiceDetail {

    private String id;
    private String title;
    private String iconUrl;
    private int amount;
    private int seedValue;
    /**
     * The misspelled name is the JSON key under name-based mapping, so keep it as it is.
     */
    private int increamentValueLimmit;
    private int timeStep;
    private int priceStep;
    /**
     * Each row keys a duration and an amount by a total quantity. This class does no lookup or
     * interpolation between rows.
     */
    private List<ServiceDetailInfoItem> serviceDetailInfo;
    /**
     * Selected is the only settable field, and it starts as false.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getAmount() {
        return amount;
    }

    public int getSeedValue() {
        return seedValue;
    }

    public int getIncreamentValueLimmit() {
        return increamentValueLimmit;
    }

    public int getTimeStep() {
        return timeStep;
    }

    public int getPriceStep() {
        return priceStep;
    }

    public List<ServiceDetailInfoItem> getServiceDetailInfo() {
        return serviceDetailInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
