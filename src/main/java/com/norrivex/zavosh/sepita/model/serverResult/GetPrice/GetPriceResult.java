/*
 * Wrapper for the price call that pairs the status with a Result holding the price and the
 * duration, both as strings.
 */
package com.norrivex.zavosh.sepita.model.serverResult.GetPrice;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of the price call.
 */
public class GetPriceResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Price and duration in hours.
     */
    public static class Result {
        /**
         * Both values arrive as text, so a caller that adds them up or compares them must parse
         * them first.
         */
        private String price;
        private String duration;

        public String getPrice() {
            return price;
        }

        public String getDuration() {
            return duration;
        }
    }
}
