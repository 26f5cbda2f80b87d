/*
 * Holds the profile reply: a status and the user's full name, phone, email, gender, birth date and
 * photo address, all as strings.
 */
package com.norrivex.zavosh.sepita.model.serverResult.profileGet;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of the profile call.
 */
public class ProfileGetResult {

    private Status status;
    /**
     * Read from the JSON key profileResult, not result as in the other replies, because Gson
     * matches keys by field name.
     */
    private Profile profileResult;

    public Status getStatus() {
        return status;
    }

    public Profile getProfileResult() {
        return profileResult;
    }

    /**
     * The user's profile.
     */
    public static class Profile {
        private String fullName;
        private String cellNum;
        private String email;
        private String gender;
        /**
         * Birth date is text as sent; nothing here parses it.
         */
        private String birthDate;
        private String imageUrl;

        public String getFullName() {
            return fullName;
        }

        public String getCellNum() {
            return cellNum;
        }

        public String getEmail() {
            return email;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
