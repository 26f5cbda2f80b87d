package com.norrivex.zavosh.sepita.model.serverResult.LastVersionResult;

import com.norrivex.zavosh.sepita.model.Status;

/**
 * The last published version of the app and where to get it.
 */
public class LastVersionResult {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Version, download link and whether the update is required.
     */
    public static class Result {
        private String versionNumber;
        private String link;
        private boolean isNeccessary;

        public String getVersionNumber() {
            return versionNumber;
        }

        public String getLink() {
            return link;
        }

        public boolean getIsNeccessary() {
            return isNeccessary;
        }
    }
}
