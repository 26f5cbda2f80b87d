package com.norrivex.zavosh.sepita.model.serverResult.getCarWashOneResult;

/**
 * Price of one service detail for one car-wash type.
 */
public class PriceItem {

    private String serviceDetailId;
    private String carwashServiceId;
    private String amount;

    public String getServiceDetailId() {
        return serviceDetailId;
    }

    public String getCarwashServiceId() {
        return carwashServiceId;
    }

    public String getAmount() {
        return amount;
    }
}
