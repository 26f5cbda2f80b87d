package com.norrivex.zavosh.sepita.model.serverResult.UpdateResult;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of changing an order's duration, with its new final amount.
 */
public class UpdateResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The new final amount.
     */
    public static class Result {
        private int finalAmount;

        public int getFinalAmount() {
            return finalAmount;
        }
    }
}
