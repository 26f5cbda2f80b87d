/*
 * Holds the reply of an order check: a status plus a block telling whether someone is assigned
 * and, if so, that person's name, phone and photo address.
 */
package com.norrivex.zavosh.sepita.model.serverResult.checkOrder;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of checking an order: whether an employee took it, and who.
 */
public class CheckOrder {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The assigned employee.
     */
    public static class Result {
        /**
         * Read from the JSON key hasEmploye, spelled as it stands; false when the key is absent,
         * since Gson leaves the default.
         */
        private boolean hasEmploye;
        private String name;
        private String cellNumber;
        private String imageUrl;

        public boolean getHasEmploye() {
            return hasEmploye;
        }

        public String getName() {
            return name;
        }

        public String getCellNumber() {
            return cellNumber;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
