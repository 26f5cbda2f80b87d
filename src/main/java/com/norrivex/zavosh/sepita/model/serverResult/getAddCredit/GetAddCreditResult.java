/*
 * Holds the top-up screen's data as Gson reads it: a status and one block with the preset amounts,
 * the bank list, the user's remaining credit and a page address.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getAddCredit;

import com.norrivex.zavosh.sepita.model.Bank;
import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the top-up call.
 */
public class GetAddCreditResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Preset amounts, banks, the user's credit and the bank page address.
     */
    public static class Result {
        private List<Credit> credit;
        private List<Bank> banks;
        /**
         * The remaining credit arrives as text, not a number, so any arithmetic on it needs
         * parsing first.
         */
        private String remainAmount;
        private String url;

        public List<Credit> getCredit() {
            return credit;
        }

        public List<Bank> getBanks() {
            return banks;
        }

        public String getRemainAmount() {
            return remainAmount;
        }

        public String getUrl() {
            return url;
        }
    }
}
