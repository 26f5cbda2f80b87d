package com.norrivex.zavosh.sepita.model.serverResult.DeletResult;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of editing or deleting an address.
 */
public class DeleteResult {

    private Status status;

    public Status getStatus() {
        return status;
    }
}
