// Plain stand-in for the Facebook Audience Network SDK used for the build here; not the vendor's code.
package com.facebook.ads;

import android.content.Context;

/** Always fills with the number of ads asked for. */
public class NativeAdsManager {

    private final int count;
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        StandInAd.onMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onAdsLoaded();
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return count;
    }

    public NativeAd nextNativeAd() {
        return new NativeAd(next++ % count + 1);
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
