/*
 * Answer to a rating lookup, with a status and an optional Result describing one finished order.
 * The Result names the order and its employee and offers a list of good reasons and a list of bad
 * reasons to choose from.
 */
package com.norrivex.zavosh.sepita.model;

import java.util.List;

/**
 * The last finished order waiting for a rating, or no result.
 */
public class GetRateResult {

    private Status status;
    /**
     * The type's own doc allows this to be absent, so check it for null before reading the order.
     */
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The order to rate and the reasons to pick from.
     */
    public static class Result {
        private String orderCode;
        private String employeeName;
        private String employeeImageUrl;
        private String serviceType;
        /**
         * Reason ids from these lists are the kind of values that
         * PostOrderCommentRequst.commentItems carries, per that class's own doc.
         */
        private List<Reason> badReason;
        private List<Reason> goodReason;

        public String getOrderCode() {
            return orderCode;
        }

        public String getEmployeeName() {
            return employeeName;
        }

        public String getEmployeeImageUrl() {
            return employeeImageUrl;
        }

        public String getServiceType() {
            return serviceType;
        }

        public List<Reason> getBadReason() {
            return badReason;
        }

        public List<Reason> getGoodReason() {
            return goodReason;
        }
    }
}
