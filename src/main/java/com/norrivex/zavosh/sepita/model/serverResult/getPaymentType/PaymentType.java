/*
 * One way to pay as Gson reads it; isActive comes from the JSON key isActive and is false when
 * that key is absent.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getPaymentType;

/**
 * A way to pay an order.
 */
public class PaymentType {

    private String paymetTypeId;
    private String title;
    private boolean isActive;

    public String getPaymetTypeId() {
        return paymetTypeId;
    }

    public String getTitle() {
        return title;
    }

    public boolean getIsActive() {
        return isActive;
    }
}
