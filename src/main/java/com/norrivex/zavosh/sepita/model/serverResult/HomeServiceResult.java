/*
 * Wrapper for the home services call, in which the result is the list of Service itself, with no
 * nested Result object.
 */
package com.norrivex.zavosh.sepita.model.serverResult;

import com.norrivex.zavosh.sepita.model.Service;
import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the home services call.
 */
public class HomeServiceResult {

    private Status status;
    /**
     * This list can be null if the answer has no result, so check it before iterating.
     */
    private List<Service> result;

    public Status getStatus() {
        return status;
    }

    public List<Service> getResult() {
        return result;
    }
}
