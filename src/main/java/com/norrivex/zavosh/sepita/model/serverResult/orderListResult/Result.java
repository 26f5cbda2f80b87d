/*
 * One order row of the history list as Gson reads it; every field is a string except amount, an
 * int.
 */
package com.norrivex.zavosh.sepita.model.serverResult.orderListResult;

/**
 * An order in the history list.
 */
public class Result {

    private String orderId;
    private String orderCode;
    private String serviceTitle;
    private String cityArea;
    /**
     * Duration is a string here, while the order details reply holds it as an int.
     */
    private String duration;
    /**
     * An int, so a missing key reads as 0.
     */
    private int amount;
    private String orderPaymentType;
    private String statusTitle;
    private String statusCode;
    /**
     * The colour arrives as text; it must be parsed before it can be used as a colour value.
     */
    private String statusColor;
    private String orderDate;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public String getCityArea() {
        return cityArea;
    }

    public String getDuration() {
        return duration;
    }

    public int getAmount() {
        return amount;
    }

    public String getOrderPaymentType() {
        return orderPaymentType;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getOrderDate() {
        return orderDate;
    }
}
