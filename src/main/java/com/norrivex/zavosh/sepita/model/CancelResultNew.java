package com.norrivex.zavosh.sepita.model;

/**
 * Answer of cancelling an order.
 */
public class CancelResultNew {

    private Status status;

    public Status getStatus() {
        return status;
    }
}
