package com.norrivex.zavosh.sepita.model;

/**
 * A service detail and its quantity as sent with an order.
 */
public class ServiceDetails {

    private String serviceDetailId;
    private String quantity;

    public String getServiceDetailId() {
        return serviceDetailId;
    }

    public void setServiceDetailId(String serviceDetailId) {
        this.serviceDetailId = serviceDetailId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
