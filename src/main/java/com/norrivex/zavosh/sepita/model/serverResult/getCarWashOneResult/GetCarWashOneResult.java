/*
 * Holds the car-wash reply: a status and one block with two lists, the wash types and the price
 * items, each parsed into this package's own classes.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getCarWashOneResult;

import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the car-wash types call.
 */
public class GetCarWashOneResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Car-wash types and their prices.
     */
    public static class Result {
        private List<CarwashService> carwashServices;
        /**
         * A flat list; each item carries both a wash-type id and a service-detail id, so finding
         * one price means matching both.
         */
        private List<PriceItem> priceItems;

        public List<CarwashService> getCarwashServices() {
            return carwashServices;
        }

        public List<PriceItem> getPriceItems() {
            return priceItems;
        }
    }
}
