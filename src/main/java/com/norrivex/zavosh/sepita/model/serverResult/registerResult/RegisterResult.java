package com.norrivex.zavosh.sepita.model.serverResult.registerResult;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of sign-up: the temporary token and the new user's own code.
 */
public class RegisterResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The temporary token and user code.
     */
    public static class Result {
        private String tokenId;
        private String userCode;

        public String getTokenId() {
            return tokenId;
        }

        public String getUserCode() {
            return userCode;
        }
    }
}
