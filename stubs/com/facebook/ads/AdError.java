// Stand-in for Facebook Audience Network's AdError. Holds a code and a message; nothing else.
package com.facebook.ads;

public class AdError {

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError(" + errorCode + ", " + errorMessage + ")";
    }
}
