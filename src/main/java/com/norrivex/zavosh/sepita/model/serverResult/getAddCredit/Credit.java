package com.norrivex.zavosh.sepita.model.serverResult.getAddCredit;

/**
 * A preset top-up amount.
 */
public class Credit {

    private String amount;

    public String getAmount() {
        return amount;
    }
}
