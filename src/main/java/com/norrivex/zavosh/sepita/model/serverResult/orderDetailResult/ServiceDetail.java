package com.norrivex.zavosh.sepita.model.serverResult.orderDetailResult;

/**
 * A service line of an order: its quantity and icon.
 */
public class ServiceDetail {

    private int quantity;
    private String iconUrl;

    public int getQuantity() {
        return quantity;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
