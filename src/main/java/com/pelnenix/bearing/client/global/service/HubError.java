/*
 * Carries a failure category and a message from a Hub call to
 * HttpClientResultCallback.didFinishWithError; both fields start as null and are set after
 * construction.
 */
package com.pelnenix.bearing.client.global.service;

/**
 * Why a call to the Compass Hub did not succeed.
 */
public class HubError {
    /**
     * NetworkQueue maps HTTP status 0 to DEVICE_OFFLINE, 401 and 403 to UNAUTHORIZED_REQUEST, and
     * any other to ERROR_PROCESSING_ITEM.
     */
    public enum HubErrorCode {
        DEVICE_OFFLINE,
        UNAUTHORIZED_REQUEST,
        ERROR_PROCESSING_ITEM
    }

    private HubErrorCode statusCode;
    private String hubErrorMessage;

    public HubErrorCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(HubErrorCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getHubErrorMessage() {
        return hubErrorMessage;
    }

    public void setHubErrorMessage(String hubErrorMessage) {
        this.hubErrorMessage = hubErrorMessage;
    }
}
