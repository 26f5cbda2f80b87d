/*
 * Holds the map places reply: a status and a list of the sibling Result type, each a titled point
 * with coordinates.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getAddressOnMap;

import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the saved places call.
 */
public class GetAddressOnMapResult {

    private Status status;
    private List<Result> result;

    public Status getStatus() {
        return status;
    }

    public List<Result> getResult() {
        return result;
    }
}
