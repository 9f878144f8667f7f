// Plain stand-in for the Google Mobile Ads (AdMob) SDK used for the build here; not the vendor's code.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** Nothing to do: the stand-in always serves test ads. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
