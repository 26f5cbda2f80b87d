package com.norrivex.zavosh.sepita.model;

/**
 * Answer of the discount code check.
 */
public class DiscountResultWithStatus {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The code's id and its amount.
     */
    public static class Result {
        private String discountCodeId;
        private int amount;

        public String getDiscountCodeId() {
            return discountCodeId;
        }

        public int getAmount() {
            return amount;
        }
    }
}
