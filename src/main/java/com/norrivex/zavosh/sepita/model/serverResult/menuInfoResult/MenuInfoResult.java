/*
 * Holds the drawer's data: a status and a block with the user's full name, credit and photo
 * address, all strings; ApiClient.getMenuInfo hands this body over without headers.
 */
package com.norrivex.zavosh.sepita.model.serverResult.menuInfoResult;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * The user's name, credit and photo for the drawer.
 */
public class MenuInfoResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Name, credit and photo address.
     */
    public static class Result {
        private String fullname;
        /**
         * Credit is text as sent, not a number.
         */
        private String userCredit;
        private String imageUrl;

        public String getFullname() {
            return fullname;
        }

        public String getUserCredit() {
            return userCredit;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
