/*
 * Only the status is read from the save-profile reply; Gson skips any other keys.
 */
package com.norrivex.zavosh.sepita.model.serverResult.editProfileResult;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * Answer of saving the profile.
 */
public class EditProfileResult {

    private Status status;

    public Status getStatus() {
        return status;
    }
}
