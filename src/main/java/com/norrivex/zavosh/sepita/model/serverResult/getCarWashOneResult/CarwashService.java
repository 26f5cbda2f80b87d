/*
 * A car-wash type as read from the car-wash reply: an id and a title, both strings.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getCarWashOneResult;

/**
 * A car-wash type.
 */
public class CarwashService {

    private String carwashServiceId;
    private String carwashServiceTitle;

    public String getCarwashServiceId() {
        return carwashServiceId;
    }

    public String getCarwashServiceTitle() {
        return carwashServiceTitle;
    }
}
