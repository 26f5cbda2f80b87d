/*
 * Wrapper for posting an order, which pairs the status with a Result that holds the new order's
 * id.
 */
package com.norrivex.zavosh.sepita.model.serverResult;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of posting an order.
 */
public class PostOrderResultNew {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The new order's id.
     */
    public static class Result {
        /**
         * The id is a string, and this class does not say that it is filled when the status
         * reports a failure.
         */
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
