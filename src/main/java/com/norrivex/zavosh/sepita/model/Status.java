package com.norrivex.zavosh.sepita.model;

/**
 * Outcome the server reports in every answer: success flag, status code (16 means the login token
 * expired) and a message to show.
 */
public class Status {

    private boolean isSuccess;
    private int statusCode;
    private String message;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
