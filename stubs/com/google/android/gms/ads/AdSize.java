// Plain stand-in for the Google Mobile Ads (AdMob) SDK used for the build here; not the vendor's code.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
