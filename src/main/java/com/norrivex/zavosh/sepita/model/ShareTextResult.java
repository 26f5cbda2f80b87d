package com.norrivex.zavosh.sepita.model;

/**
 * An answer whose result is a text: the share text, or a plain confirmation.
 */
public class ShareTextResult {

    private Status status;
    private String result;

    public Status getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }
}
