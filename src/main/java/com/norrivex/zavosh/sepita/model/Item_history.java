/*
 * A single order-history row in which every value, including amount, duration, status color and
 * date, is kept as a String with a getter and a setter. Nothing here parses these values, so any
 * formatting or arithmetic on them is left to the caller.
 */
package com.norrivex.zavosh.sepita.model;

/**
 * A row of the order history.
 */
public class Item_history {

    /**
     * There are two separate identifiers, orderId and orderCode, and neither is derived from the
     * other in this class.
     */
    private String orderId;
    private String orderCode;
    private String serviceTitle;
    private String cityArea;
    private String duration;
    /**
     * The amount is a String, not a number, so it cannot be summed or compared numerically without
     * parsing it first.
     */
    private String amount;
    private String paymentType;
    private String statusTitle;
    /**
     * The status code and status title are held apart, so logic can key off the code while the
     * title is only shown.
     */
    private String statusCode;
    /**
     * The color comes as an opaque string, and this class does not check its format.
     */
    private String statusColor;
    /**
     * The order date is kept as raw text, with no date parsing or time zone applied.
     */
    private String orderDate;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public String getCityArea() {
        return cityArea;
    }

    public void setCityArea(String cityArea) {
        this.cityArea = cityArea;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }
}
