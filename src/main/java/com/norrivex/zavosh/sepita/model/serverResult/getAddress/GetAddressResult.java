/*
 * Holds a status and a list of this package's Result, one per saved address; the list is null if
 * the key is missing.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getAddress;

import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the addresses call.
 */
public class GetAddressResult {

    private Status status;
    private List<Result> result;

    public Status getStatus() {
        return status;
    }

    public List<Result> getResult() {
        return result;
    }
}
