// Plain stand-in for the Facebook Audience Network SDK used for the build here; not the vendor's code.
package com.facebook.ads;

public class AdSettings {

    /** Nothing to do: the stand-in always serves test ads. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
