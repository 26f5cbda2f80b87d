package com.norrivex.zavosh.sepita.model.serverResult;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of paying an order, with a text to show.
 */
public class PostTypeResult {

    private Status status;
    private String result;

    public Status getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }
}
