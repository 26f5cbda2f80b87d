/*
 * Answer to the date and time query, pairing the status with the free visit dates and hours and
 * the booking limits and prices that go with them.
 */
package com.norrivex.zavosh.sepita.model.serverResult.DateAndTimeResult;

import com.norrivex.zavosh.sepita.model.Date;
import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the dates and times call.
 */
public class DateAndTimeResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Dates, hours and the booking rules.
     */
    public static class Result {
        /**
         * This list holds the app's own model Date, with a value and a label, and not
         * java.util.Date.
         */
        private List<Date> dates;
        /**
         * The misspelled name houres is also the wire key under name-based mapping. The hours are
         * plain strings.
         */
        private List<String> houres;
        /**
         * This is an int, so it reads as 0 when the answer leaves it out.
         */
        private int maxHourAvailable;
        /**
         * A text to show that accompanies maxHourAvailable.
         */
        private String maxHourMessageText;
        /**
         * The extra-hour price and the female price are strings, so they must be parsed before any
         * arithmetic is done on them.
         */
        private String extraHourPrice;
        private String femalePrice;
        private String help;
        private String extraEmployeeMessage;

        public List<Date> getDates() {
            return dates;
        }

        public List<String> getHoures() {
            return houres;
        }

        public int getMaxHourAvailable() {
            return maxHourAvailable;
        }

        public String getMaxHourMessageText() {
            return maxHourMessageText;
        }

        public String getExtraHourPrice() {
            return extraHourPrice;
        }

        public String getFemalePrice() {
            return femalePrice;
        }

        public String getHelp() {
            return help;
        }

        public String getExtraEmployeeMessage() {
            return extraEmployeeMessage;
        }
    }
}
