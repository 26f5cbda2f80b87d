package com.norrivex.zavosh.sepita.model;

/**
 * Answer of the login call: the status and, inside result, the new login token.
 */
public class GetTokenResult {

    private Status status;
    private GetTokenResult result;
    private String tokenId;

    public Status getStatus() {
        return status;
    }

    public GetTokenResult getResult() {
        return result;
    }

    public String getTokenId() {
        return tokenId;
    }
}
