/*
 * Holds one page of the orders reply: a status and that page's orders as a list of this package's
 * Result.
 */
package com.norrivex.zavosh.sepita.model.serverResult.orderListResult;

import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the orders call.
 */
public class OrderListResult {

    private Status status;
    private List<Result> result;

    public Status getStatus() {
        return status;
    }

    public List<Result> getResult() {
        return result;
    }
}
