/* Stand-in for the Renren Connect Android SDK: an error answer of the Renren API. */
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {
    private final int errorCode;

    public RenrenError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "RenrenError " + errorCode + ": " + getMessage();
    }
}
