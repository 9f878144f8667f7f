/*
 * Coordinates interstitial, banner, rewarded video and native ads across Facebook Audience
 * Network, AdMob and Unity Ads for the current Activity, reading on/off switches and ad unit IDs
 * from string resources. One shared instance holds the Activity, the exit interstitial, the start
 * interstitial and a list of per-action interstitials that onReload builds from parallel string
 * arrays. The ad callbacks set and clear the static flags isInterstitialDisplayed and
 * isInterstitialFired, and the show methods check them, so a new interstitial is not started while
 * one is marked as open. The exit path finishes the Activity either directly, when the Facebook
 * exit ad is displayed, or after a Unity ad it started finishes. Callers must call getInstance
 * first, then onReload or loadStartInterstitial before the matching show methods.
 */
package com.renrimex.helpers;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renrimex.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class AdHelper {

    /**
     * Reports whether Unity has a video ready for the "rewardedVideo" placement, which the
     * listener below treats as the rewarded one.
     */
    public static boolean isVideoReady(){
        return UnityAds.isReady("rewardedVideo");
    }

    /**
     * Uses the shared instance's Activity, so getInstance must have been called and onDestroy not
     * yet run; otherwise mInstance is null and this throws NullPointerException.
     */
    public static void showRewardedVideo(){
        UnityAds.show(mInstance.mContext, "rewardedVideo");
    }

    /**
     * Shared instance, set by getInstance and cleared by onDestroy, so the next getInstance builds
     * a fresh helper with empty ad lists.
     */
    private static AdHelper mInstance;

    /**
     * Shared with every ad callback. isInterstitialDisplayed is true while an interstitial or
     * Unity ad is on screen and blocks new shows. isInterstitialFired is set when an action ad was
     * shown and blocks further action ads until a close or finish callback clears it.
     */
    public static boolean isInterstitialDisplayed = false,
            isInterstitialFired = false;

    private Activity mContext;

    /**
     * Facebook interstitial shown on exit; onReload creates it once and it is kept until
     * onDestroy.
     */
    private InterstitialAd appExit_facebook;

    /**
     * Counts failed loads of the exit ad; once it reaches 4 no further reload is attempted, and
     * nothing in this class resets it.
     */
    private int appExit_facebook_tryCounter = 0;

    /**
     * Type codes for onReload.
     */
    public static int EXIT_AD_ONLY = 1;

    public static int ACTION_AD_ONLY = 2;

    public static int LOAD_ALL = 3;

    /**
     * One MyInterstitial per configured action. The list is filled only while it is empty, so
     * repeated onReload calls do not add duplicate entries.
     */
    private ArrayList<MyInterstitial> actionsAd = new ArrayList<>();

    /**
     * True when the Unity ad on screen was started from the exit path, so onUnityAdsFinish knows
     * to finish the Activity afterwards; action ads set it back to false.
     */
    private boolean unityExit = false;

    private UnityAdsListener unityAdsListener;

    /**
     * testDeviceHash goes to Facebook AdSettings only when testAds is true, while every AdMob
     * request in this class adds testRequestId as a test device.
     */
    private String testDeviceHash = "0";
    private String testRequestId = "0";

    /**
     * When true, registers the test device with Facebook and passes test mode and debug mode to
     * Unity.
     */
    private boolean testAds = false;

    /**
     * Creates the helper lazily, then rebinds it to the given Activity on every call, so later
     * callbacks and finish calls act on the most recently passed Activity. It is synchronized so
     * two first calls cannot create two helpers.
     */
    public static synchronized AdHelper getInstance(Activity c) {
        if (mInstance == null) {
            mInstance = new AdHelper(c);
        }
        mInstance.mContext = c;
        return mInstance;
    }

    /**
     * Being public, it lets a caller build a helper that is not the shared instance;
     * showRewardedVideo still uses mInstance.
     */
    public AdHelper(Activity c) {
        mContext = c;
    }

    /**
     * Clears the displayed flag when the Activity is finishing, for example after the exit ad's
     * display callback called finish, so a later Activity is not blocked from showing
     * interstitials.
     */
    public void onStop(){
        if(mContext.isFinishing()){
            isInterstitialDisplayed = false;
        }
    }

    /**
     * Drops the shared instance and the Activity before destroying the Facebook ads. Callbacks
     * that arrive later see a null mContext, which the guarded callbacks check before using it.
     */
    public void onDestroy() {
        mInstance = null;
        mContext = null;
        if (appExit_facebook != null) {
            appExit_facebook.destroy();
        }
        for (MyInterstitial actionAd : actionsAd) {
            if (actionAd.facebookAd != null) {
                actionAd.facebookAd.destroy();
            }
        }
        if (startAd != null && startAd.facebookAd != null) {
            startAd.facebookAd.destroy();
        }

        // Emptying the list lets a later onReload rebuild the action ads.
        actionsAd.clear();

    }

    /**
     * Start interstitial, created only when showAppStart is YES. Its fire count of 1 makes every
     * request a firing turn, and its Unity ID of "0" leaves Unity out.
     */
    private MyInterstitial startAd;

    /**
     * Constructing MyInterstitial starts loading both networks at once, so this must run early
     * enough for an ad to be ready by the time showStartInterstitial is called.
     */
    public void loadStartInterstitial() {

        if(mContext.getString(R.string.showAppStart).equalsIgnoreCase("YES")) {
            startAd = new MyInterstitial("start",
                    mContext.getString(R.string.appStart_facebook),
                    mContext.getString(R.string.appStart_adMob),
                    "0",
                    1);
        }

    }

    /**
     * Returns true only when an ad was actually shown. It neither reads nor sets the shared flags.
     * Example: adPriority "1", AdMob not loaded and Facebook loaded, so Facebook shows and the
     * result is true; with any other priority value Facebook is tried before AdMob.
     */
    public boolean showStartInterstitial() {
        if (startAd != null) {

            if(mContext.getString(R.string.adPriority).equals("1")){
                if (startAd.adMobAd != null && startAd.adMobAd.isLoaded()) {
                    startAd.adMobAd.show();
                    return true;
                }else{
                    if (startAd.facebookAd != null && startAd.facebookAd.isAdLoaded()) {
                        // Facebook show may throw; the exception is caught and reported as "not
                        // shown" instead of being propagated.
                        try {
                            startAd.facebookAd.show();
                            return true;
                        }catch(Exception e){
                            return false;
                        }
                    } else if (startAd.adMobAd != null && startAd.adMobAd.isLoaded()) {
                        startAd.adMobAd.show();
                        return true;
                    }
                }

            }else{
                if (startAd.facebookAd != null && startAd.facebookAd.isAdLoaded()) {
                    try {
                        startAd.facebookAd.show();
                        return true;
                    }catch(Exception e){
                        return false;
                    }
                } else if (startAd.adMobAd != null && startAd.adMobAd.isLoaded()) {
                    startAd.adMobAd.show();
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * EXIT_AD_ONLY loads the exit ad, ACTION_AD_ONLY builds the action ads, and LOAD_ALL does both.
     * Unity is initialized for any type if it is not already running.
     */
    public void onReload(int type) {

        // The exit ad is set up only when showAppExit is YES and the Facebook ID is not "0". It is
        // created only once, because an existing appExit_facebook is kept.
        if (type == EXIT_AD_ONLY || type == LOAD_ALL) {

            if(mContext.getString(R.string.showAppExit).equalsIgnoreCase("YES")) {

                if(!mContext.getString(R.string.appExit_facebook).equalsIgnoreCase("0")) {

                    if (appExit_facebook == null) {

                        appExit_facebook = new InterstitialAd(mContext, mContext.getString(R.string.appExit_facebook));
                        appExit_facebook.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                                // Finishing as soon as the exit ad appears closes the Activity
                                // behind the ad. The flag stays true until the ad is dismissed or
                                // onStop runs on the finishing Activity.
                                if (mContext != null && !mContext.isFinishing()) {
                                    isInterstitialDisplayed = true;
                                    mContext.finish();
                                }

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                isInterstitialDisplayed = false;
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                                // Retries up to three times. Errors 1 to 3 trigger a reload; at
                                // the fourth error the counter is 4 and the ad stays unloaded.
                                appExit_facebook_tryCounter++;
                                if (appExit_facebook_tryCounter < 4) {
                                    if (appExit_facebook != null) {
                                        appExit_facebook.loadAd();
                                    }
                                }

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });

                        if (testAds) {
                            AdSettings.addTestDevice(testDeviceHash);
                        }

                        appExit_facebook.loadAd();

                    }

                }
            }
        }


        // Runs for every type: it initializes Unity with the unityAd resource ID and installs the
        // listener, so Unity start and finish events update the shared flags.
        if (!UnityAds.isInitialized()) {
            unityAdsListener = new UnityAdsListener();
            UnityAds.initialize(mContext, mContext.getString(R.string.unityAd), unityAdsListener, testAds);
            UnityAds.setListener(unityAdsListener);

            UnityAds.setDebugMode(testAds);
        } else if (unityAdsListener == null) {
            // Unity was initialized by an earlier instance: its callbacks now come to this one.
            unityAdsListener = new UnityAdsListener();
            UnityAds.setListener(unityAdsListener);
        }

        // The five string arrays are read as parallel columns with one row per action; index i of
        // each array describes the same action.
        if ((type == ACTION_AD_ONLY || type == LOAD_ALL) && actionsAd.size() == 0) {

            String[] actionNames = mContext.getResources().getStringArray(R.array.actionNames);
            String[] actionFacebook = mContext.getResources().getStringArray(R.array.actionFacebook);
            String[] actionAdMob = mContext.getResources().getStringArray(R.array.actionAdMob);
            String[] actionUnityAd = mContext.getResources().getStringArray(R.array.actionUnityAd);
            String[] actionFire = mContext.getResources().getStringArray(R.array.actionFire);

            // If any array length differs, no action ads are built, and
            // showInterstitalForActionName then returns false for every name.
            if ((actionNames.length == actionFacebook.length)
                    && (actionNames.length == actionAdMob.length)
                    && (actionNames.length == actionUnityAd.length)
                    && (actionNames.length == actionFire.length)) {

                // Each actionFire entry must be an integer string, or Integer.valueOf throws
                // NumberFormatException. Example: a row with fire value 3 shows on every third
                // request for that name.
                for (int i = 0; i < actionNames.length; i++) {
                    actionsAd.add(new MyInterstitial(
                            actionNames[i],
                            actionFacebook[i],
                            actionAdMob[i],
                            actionUnityAd[i],
                            Integer.valueOf(actionFire[i])));
                }

            }

        }

    }


    /**
     * Meant for leaving the screen. The Activity is finished directly when the exit ad is off or
     * an interstitial is already displayed, from the Facebook display callback when the exit ad
     * shows, or from onUnityAdsFinish after a Unity ad started here.
     */
    public void showAppExitInterstitial() {

        if(mContext.getString(R.string.showAppExit).equalsIgnoreCase("YES")){
            if (!isInterstitialDisplayed) {

                if (appExit_facebook != null && appExit_facebook.isAdLoaded()) {
                    try {
                        // If show throws, the Activity is still finished, so leaving the screen
                        // goes ahead without the ad.
                        appExit_facebook.show();
                    }catch(Exception e){
                        if(mContext != null && !mContext.isFinishing()){
                            mContext.finish();
                        }
                    }
                } else if (UnityAds.isReady()) {
                    // Marks the Unity ad as the exit ad so that onUnityAdsFinish finishes the
                    // Activity when it ends.
                    unityExit = true;
                    UnityAds.show(mContext);
                } else {
                    if(mContext != null && !mContext.isFinishing()){
                        mContext.finish();
                    }
                }

            } else {
                if(mContext != null && !mContext.isFinishing()){
                    mContext.finish();
                }
            }

        }else{
            if(mContext != null && !mContext.isFinishing()){
                mContext.finish();
            }
        }

    }

    /**
     * Finds the first entry whose name matches case-insensitively and lets it decide whether to
     * show. While an earlier action ad is still marked as fired, a match returns false without
     * advancing that entry's counter. Unknown names also return false.
     */
    public boolean showInterstitalForActionName(String actionName) {

        for (int i = 0; i < actionsAd.size(); i++) {

            if (actionsAd.get(i).name.equalsIgnoreCase(actionName)) {

                if (!isInterstitialFired) {
                    // A false result (not a firing turn, or nothing loaded) leaves the flag clear,
                    // so later calls can try again.
                    isInterstitialFired = actionsAd.get(i).showInterstitial();
                    return isInterstitialFired;
                } else {
                    break;
                }

            }

        }

        return false;

    }

    /**
     * Installed as Unity's global listener, so it receives events for every placement, including
     * ads started from the exit path and from action ads.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

            // Set for any placement, so a playing rewarded video also blocks interstitials.
            isInterstitialDisplayed = true;


            if (s.equals("rewardedVideo")) {
                // Reset at start so that isRewarded reflects only the outcome of the current
                // video.
                isRewarded = false;
            }

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

            // Clears both flags for every placement, rewarded video included.
            isInterstitialDisplayed = false;
            isInterstitialFired = false;

            if (s.equals("rewardedVideo")) {

                // Only a COMPLETED rewarded video sets the reward. Any other finish state leaves
                // isRewarded false and shows a toast if an Activity is still bound.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    isRewarded = true;
                }else if (mContext != null){
                    Toast.makeText(mContext, mContext.getString(R.string.rewardVideoUnavailable), Toast.LENGTH_SHORT).show();
                }

            }else{

                if(mContext != null && !mContext.isFinishing()){
                    // For non-rewarded placements, the Activity is finished only when the ad was
                    // started from the exit path.
                    if(unityExit){
                        mContext.finish();
                    }
                }

            }

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }

    /**
     * Read by callers after a rewarded video. onUnityAdsStart sets it to false, and only a
     * COMPLETED finish sets it back to true.
     */
    public static boolean isRewarded = false;

    /**
     * Interstitial for one action across the three networks. As an inner class it shares the
     * helper's Activity, test settings, unityExit and Unity listener. Its constructor starts
     * loading at once.
     */
    public class MyInterstitial {

        String name;

        /**
         * A show is attempted on every actionFire-th request; 0 disables this action.
         */
        int actionFire = 0;

        int currentActionFire = 0;

        InterstitialAd facebookAd;

        int facebookAdTryCounter = 0;

        com.google.android.gms.ads.InterstitialAd adMobAd;

        int adMobAdTryCounter = 0;

        /**
         * Read from the adMobAction resource. AdMob is eligible only on requests whose count is a
         * multiple of it, so this value must be non-zero because showInterstitial takes
         * currentActionFire modulo it.
         */
        int adMobFire = 0;

        boolean unityAdEnabled = false;

        public MyInterstitial(String n, String facebookId, String adMobId, String unityAd, int f) {

            name = n;
            actionFire = f;

            if (testAds) {
                AdSettings.addTestDevice(testDeviceHash);
            }

            // Any Unity ID other than "0" initializes Unity with that ID and replaces the helper's
            // listener field, once for each row that sets one.
            if (!unityAd.equals("0")) {
                unityAdsListener = new UnityAdsListener();
                UnityAds.initialize(mContext, unityAd, unityAdsListener, testAds);
                UnityAds.setListener(unityAdsListener);

                unityAdEnabled = true;

                UnityAds.setDebugMode(testAds);
            }

            facebookAd = new InterstitialAd(mContext, facebookId);
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    isInterstitialDisplayed = true;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                    // After a dismissal the try counter is reset and a new ad is loaded, so an ad
                    // can be ready for the next firing turn.
                    facebookAdTryCounter = 0;
                    if (facebookAd != null) {
                        facebookAd.loadAd();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    facebookAdTryCounter++;
                    if (facebookAdTryCounter < 4) {
                        if (facebookAd != null) {
                            facebookAd.loadAd();
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            facebookAd.loadAd();

            // Integer.parseInt throws NumberFormatException if adMobAction is not numeric.
            adMobFire = Integer.parseInt(mContext.getString(R.string.adMobAction));

            adMobAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            adMobAd.setAdUnitId(adMobId);
            adMobAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    adMobAdTryCounter = 0;

                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(testRequestId)
                            .build();

                    if (adMobAd != null) {
                        adMobAd.loadAd(adRequest);
                    }

                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // Follows the same three-retry rule as the Facebook ad; onAdClosed resets the
                    // counter.
                    adMobAdTryCounter++;

                    if (adMobAdTryCounter < 4) {

                        if (adMobAd != null) {
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice(testRequestId)
                                    .build();
                            adMobAd.loadAd(adRequest);
                        }

                    }

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Marked as displayed on open; onAdClosed clears both flags and starts the
                    // next load.
                    isInterstitialDisplayed = true;
                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(testRequestId)
                    .build();

            adMobAd.loadAd(adRequest);

        }

        /**
         * Counts every call, then acts only on multiples of actionFire. Example: actionFire 3 and
         * adMobFire 2. Calls 1 and 2 return false. Call 3 is a firing turn, but 3 % 2 is 1, so
         * AdMob is skipped and Facebook is tried. Call 6 allows AdMob. With adPriority "1" the
         * order is AdMob, Facebook, Unity; otherwise it is Facebook, AdMob, Unity.
         */
        public boolean showInterstitial() {
            if (actionFire != 0) {
                currentActionFire++;
                if (currentActionFire % actionFire == 0) {

                    if (!isInterstitialDisplayed) {

                        if(mContext.getString(R.string.adPriority).equals("1")){
                            if (adMobAd != null && adMobAd.isLoaded() && (currentActionFire % adMobFire == 0)) {
                                adMobAd.show();
                                return true;
                            }else if (facebookAd != null && facebookAd.isAdLoaded()) {
                                try {
                                    facebookAd.show();
                                    return true;
                                }catch(Exception e){
                                    return false;
                                }
                            } else if (adMobAd != null && adMobAd.isLoaded() && (currentActionFire % adMobFire == 0)) {
                                adMobAd.show();
                                return true;
                            } else if (UnityAds.isReady() && unityAdEnabled) {
                                // Clears the exit marker so that the end of this Unity ad does not
                                // finish the Activity.
                                unityExit = false;
                                UnityAds.show(mContext);
                                return true;
                            }
                        }else{
                            if (facebookAd != null && facebookAd.isAdLoaded()) {
                                try {
                                    facebookAd.show();
                                    return true;
                                }catch(Exception e){
                                    return false;
                                }
                            } else if (adMobAd != null && adMobAd.isLoaded() && (currentActionFire % adMobFire == 0)) {
                                adMobAd.show();
                                return true;
                            } else if (UnityAds.isReady() && unityAdEnabled) {
                                unityExit = false;
                                UnityAds.show(mContext);
                                return true;
                            }
                        }

                    }

                }
            }

            return false;
        }
    }

    /**
     * Filled by initializeNativeAds. nativeAdsLoaded is static and shared with callers.
     */
    private NativeAdsManager manager;
    private ArrayList<NativeAd> nativeAds;
    public static boolean nativeAdsLoaded = false;
    AdsListener adsListener;

    /**
     * Returns the live list, not a copy. It is null until initializeNativeAds runs and stays empty
     * until ads load.
     */
    public ArrayList<NativeAd> getNativeAds() {
        return nativeAds;
    }

    public interface AdsListener {
        void nativeListen();
    }

    /**
     * Does nothing when viewR is null or showBanner is not YES. Otherwise it places a Facebook
     * banner in viewR, switches to an AdMob SMART_BANNER after a Facebook error, and switches back
     * if Facebook later loads. Each switch first checks that the container holds only the other
     * banner.
     */
    public void addBanner(final ViewGroup viewR) {

        if (testAds) {
            AdSettings.addTestDevice(testDeviceHash);
        }

        if(viewR != null) {

            if(mContext.getString(R.string.showBanner).equalsIgnoreCase("YES")) {

                // Clears the container so the single-child checks in the callbacks can only match
                // a banner added here.
                viewR.removeAllViews();

                final AdView adViewAdMob = new AdView(mContext);
                adViewAdMob.setAdUnitId(mContext.getString(R.string.banner_adMob));
                adViewAdMob.setAdSize(AdSize.SMART_BANNER);


                final com.facebook.ads.AdView adViewFacebook = new com.facebook.ads.AdView(mContext, mContext.getString(R.string.banner_facebook), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adViewFacebook.setAdListener(new AdListener() {
                    // Count kept per banner. Each error other than 1000 adds one, and at the
                    // fourth the Facebook banner stops auto-refresh and is destroyed.
                    int facebookBannerTryCounter = 0;


                    @Override
                    public void onError(Ad ad, AdError adError) {

                        // fall back to the AdMob banner on any error except code 1000
                        if (adError != null && adError.getErrorCode() != 1000) {
                            // AdMob is loaded only while the Facebook banner is still the only
                            // child. Its load callback checks this again before swapping, in case
                            // Facebook has loaded in the meantime.
                            if(viewR.getChildCount()==1 && (viewR.getChildAt(0) instanceof com.facebook.ads.AdView)) {

                                adViewAdMob.setAdListener(new com.google.android.gms.ads.AdListener() {

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        if(viewR.getChildCount()==1 && (viewR.getChildAt(0) instanceof com.facebook.ads.AdView)) {
                                            viewR.removeAllViews();
                                            viewR.addView(adViewAdMob);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);

                                    }
                                });

                                AdRequest adRequest = new AdRequest.Builder()
                                        .addTestDevice(testRequestId)
                                        .build();
                                adViewAdMob.loadAd(adRequest);


                            }


                            facebookBannerTryCounter++;
                            if (facebookBannerTryCounter > 3) {
                                adViewFacebook.disableAutoRefresh();
                                adViewFacebook.destroy();
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        facebookBannerTryCounter = 0;
                        // If AdMob had taken over, a later Facebook success puts the Facebook
                        // banner back and destroys the AdMob view.
                        if (viewR.getChildCount() == 1 && (viewR.getChildAt(0) instanceof AdView)) {
                            viewR.removeAllViews();
                            viewR.addView(adViewFacebook);
                            adViewAdMob.destroy();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

                viewR.addView(adViewFacebook);

                adViewFacebook.loadAd();

            }

        }

    }

    /**
     * Requests up to nativeAdsNum Facebook native ads. When they load, each unique ad is added to
     * a fresh list, and the listener is called only if at least one arrived. Errors are ignored,
     * which leaves nativeAdsLoaded false.
     */
    public void initializeNativeAds(int nativeAdsNum, final AdsListener listener) {

        if (testAds) {
            AdSettings.addTestDevice(testDeviceHash);
        }

        // Reset before loading, so callers see an empty list and a false flag until onAdsLoaded
        // runs.
        nativeAds = new ArrayList<>();
        nativeAdsLoaded = false;
        manager = new NativeAdsManager(mContext, mContext.getString(R.string.nativeAds_facebook), nativeAdsNum);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // getUniqueNativeAdCount bounds the loop, so nextNativeAd is called once for each
                // distinct ad.
                for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {

                    NativeAd ad = manager.nextNativeAd();
                    nativeAds.add(ad);

                }

                // A load that returns no ads leaves the flag false and skips the listener.
                nativeAdsLoaded = nativeAds != null && nativeAds.size() > 0;

                if (nativeAdsLoaded) {
                    listener.nativeListen();

                }
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
        manager.loadAds();
    }


}
