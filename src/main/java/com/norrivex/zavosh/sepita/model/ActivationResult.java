package com.norrivex.zavosh.sepita.model;

/**
 * Answer of activation verify and resend and of the forgotten-password call, with the token it
 * issues.
 */
public class ActivationResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The issued token.
     */
    public static class Result {
        private String tokenId;

        public String getTokenId() {
            return tokenId;
        }
    }
}
