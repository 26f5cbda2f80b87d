/*
 * Holds the about-us reply as Gson reads it: a status and a nested block with the about text and a
 * contact number, both kept as strings.
 */
package com.norrivex.zavosh.sepita.model.serverResult.about_us;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of the about-us call.
 */
public class AboutUsResult {

    private Status status;
    /**
     * Null when the reply carries no result object.
     */
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * About text and contact number.
     */
    public static class Result {
        private String about;
        private String contact;

        public String getAbout() {
            return about;
        }

        public String getContact() {
            return contact;
        }
    }
}
