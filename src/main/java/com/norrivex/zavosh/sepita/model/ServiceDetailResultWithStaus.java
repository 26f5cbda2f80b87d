/*
 * Wrapper for the service-details call that pairs the status with a Result. The Result holds the
 * service title, a base duration and amount as ints, and a list of ServiceDetail.
 */
package com.norrivex.zavosh.sepita.model;

import java.util.List;

/**
 * Answer of the service details call.
 */
public class ServiceDetailResultWithStaus {

    private Status status;
    /**
     * Read the status before this field, because this class does not say that the result is
     * present when the call fails.
     */
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The service's base duration and amount and its details.
     */
    public static class Result {
        private String serviceTitle;
        /**
         * The base values are ints and default to 0 if they are absent from the answer.
         */
        private int baseDuration;
        private int baseAmount;
        /**
         * Each ServiceDetail brings its own steps and info table, which apply on top of these base
         * values.
         */
        private List<ServiceDetail> serviceDetails;

        public String getServiceTitle() {
            return serviceTitle;
        }

        public int getBaseDuration() {
            return baseDuration;
        }

        public int getBaseAmount() {
            return baseAmount;
        }

        public List<ServiceDetail> getServiceDetails() {
            return serviceDetails;
        }
    }
}
