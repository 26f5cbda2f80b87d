/*
 * Only the status is read from the add-address reply; Gson ignores any other JSON keys.
 */
package com.norrivex.zavosh.sepita.model.serverResult.addAddress;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of adding an address.
 */
public class AddAddressResult {

    private Status status;

    public Status getStatus() {
        return status;
    }
}
