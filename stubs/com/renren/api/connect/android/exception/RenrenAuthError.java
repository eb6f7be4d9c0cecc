/* Stand-in for the Renren Connect Android SDK: an error returned by the authorize page. */
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {
    public RenrenAuthError(String error, String description) {
        super(error + ": " + description);
    }
}
