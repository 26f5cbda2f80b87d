package com.norrivex.zavosh.sepita.model.serverResult.GetPrice;

import com.norrivex.zavosh.sepita.model.ServiceDetails;

import java.util.List;

/**
 * Request of the price call: the chosen details and quantities.
 */
public class GetPrice_sender {

    private List<ServiceDetails> serviceDetails;

    public void setServiceDetails(List<ServiceDetails> serviceDetails) {
        this.serviceDetails = serviceDetails;
    }
}
