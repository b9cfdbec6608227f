package org.prebid.mobile.api.exceptions;

/**
 * An ad failure: getMessage() gives the type and the message, d() the message alone.
 */
public class AdException extends Exception {

    private final String message;

    public AdException(String type, String message) {
        super(type + ": " + message);
        this.message = message;
    }

    public String d() {
        return message;
    }
}
