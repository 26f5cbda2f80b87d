/*
 * Holds the payment types reply: a status and one block with the payment ways, the bank list, the
 * user's remaining credit as text and a page address, under the same bank, credit and address keys
 * as GetAddCreditResult.
 */
package com.norrivex.zavosh.sepita.model.serverResult.getPaymentType;

import com.norrivex.zavosh.sepita.model.Bank;
import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the payment types call.
 */
public class PaymentTypeResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Payment types, banks, the user's credit and the bank page address.
     */
    public static class Result {
        /**
         * Read from the singular key paymentType even though it holds a list.
         */
        private List<PaymentType> paymentType;
        private List<Bank> banks;
        private String remainAmount;
        private String url;

        public List<PaymentType> getPaymentType() {
            return paymentType;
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
