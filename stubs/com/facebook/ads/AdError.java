// Plain stand-in for the Facebook Audience Network SDK used for the build here; not the vendor's code.
package com.facebook.ads;

public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
