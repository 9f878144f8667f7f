/*
 * Shows the screen reached after a puzzle is solved: the elapsed time, the solved image, buttons
 * to share or save the image, a leaderboard entry and a carousel of native ads that scrolls by
 * itself. onCreate fills the views, starts an interstitial and native ad loading, and loads a
 * full-size bitmap into sharableImage in the background. Share clicks hand that bitmap to a
 * ShareHelper task, and onStop recycles it once the activity is finishing and the last task is
 * done. When ads arrive, nativeListen runs nativeAdsSetup, which builds the pager and calls
 * animateNativeEnter to start a Handler loop that touches or onStop cancel.
 */
package com.renrimex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.renrimex.adapters.NativeAdsAdapter;
import com.renrimex.customComponents.ChangeNameDialog;
import com.renrimex.customComponents.CountDownTimer;
import com.renrimex.customComponents.RaterDialog;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.InternetHelper;
import com.renrimex.helpers.ShareHelper;
import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.parsers.SettingsParser;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class PuzzleSolvedActivity extends Activity implements View.OnClickListener, AdHelper.AdsListener {

    TextView txtPuzzleSolvedTime;
    ImageView btnFbShare, btnTwitterShare, btnInstagramShare, btnGooglePlusShare, btnSaveToGallery,
            btnNativeShare, btnContinue, btnLeaderBoard;
    LinearLayout llTimerLeaderboardHolder;
    /**
     * Stays null until the background load in onCreate completes; a failed or cancelled load
     * leaves it null.
     */
    Bitmap sharableImage;
    /**
     * Holds only the most recently started share task; onStop checks this one before recycling
     * sharableImage.
     */
    ShareHelper.ShareImageTask mShareImageTask;
    ImageView imgSolvedPuzzle;

    /**
     * Static, so it is reachable from outside the activity; onActivityResult reads it to scan and
     * report a saved file.
     */
    public static File file;
    ImageSize targetSize;
    LoopRecyclerViewPager mRecyclerView;
    ArrayList<NativeAd> localNativeAdsList;
    DisplayImageOptions nativeAdImageOptions;
    /**
     * animateCallback and animateLoopHandler form the auto-scroll loop; a null handler means no
     * loop is running.
     */
    Runnable animateCallback;
    Handler animateLoopHandler;
    /**
     * nativeAdsAvailable comes from AdHelper in nativeListen; nativeAdsAlreadyShown makes
     * animateNativeEnter's reveal run once per activity.
     */
    boolean nativeAdsAvailable, waitForInterstitial = false,
            nativeAdsAlreadyShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_solved);

        // The hardware volume keys then adjust the music stream that click sounds use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Show rate me dialog
        showRateDialog();

        /**
         * Show ad
         */
        // Interstitial
        AdHelper.getInstance(this).showInterstitalForActionName("onSolved");

        // Native Ad
        AdHelper.getInstance(this).initializeNativeAds(5, this);
        // Show puzzle-Completed time
        txtPuzzleSolvedTime = (TextView) findViewById(R.id.txtPuzzleSolvedTime);
        // The colour setting is stored without '#', so the prefix is added before parsing.
        txtPuzzleSolvedTime.setTextColor(Color
                .parseColor("#" + SettingsParser.timeTextColor));
        // The launching intent must carry extras; the "elapsedChrono" string is shown as given.
        txtPuzzleSolvedTime.setText(getIntent().getExtras().getString(
                "elapsedChrono"));

        // Facebook button
        btnFbShare = (ImageView) findViewById(R.id.btnFbShare);
        btnFbShare.setOnClickListener(this);

        // Twitter button
        btnTwitterShare = (ImageView) findViewById(R.id.btnTwitterShare);
        btnTwitterShare.setOnClickListener(this);

        // Instagram button
        btnInstagramShare = (ImageView) findViewById(R.id.btnInstagramShare);
        btnInstagramShare.setOnClickListener(this);

        // Google plus button
        btnGooglePlusShare = (ImageView) findViewById(R.id.btnGooglePlusShare);
        btnGooglePlusShare.setOnClickListener(this);

        // Save to gallery button
        btnSaveToGallery = (ImageView) findViewById(R.id.btnSaveToGallery);
        btnSaveToGallery.setOnClickListener(this);

        // Native share button
        btnNativeShare = (ImageView) findViewById(R.id.btnNativeShare);
        btnNativeShare.setOnClickListener(this);

        // Continue button
        btnContinue = (ImageView) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

        // LeaderBoard button
        btnLeaderBoard = (ImageView) findViewById(R.id.btnLeaderBoard);
        btnLeaderBoard.setOnClickListener(this);

        llTimerLeaderboardHolder = (LinearLayout) findViewById(R.id.llTimerLeaderboardHolder);

        imgSolvedPuzzle = (ImageView) findViewById(R.id.imgSolvedPuzzle);
        // A recycled in-memory image can't be drawn, so it is reloaded from its URI at
        // UIApplication.targetSize; a live one is reused, and with no image the view stays empty.
        if (UIApplication.currentPuzzleImage != null) {
            if (UIApplication.currentPuzzleImage.isRecycled()) {
                ImageLoader.getInstance().displayImage(
                        UIApplication.currentSelectedPuzzle.image, imgSolvedPuzzle,
                        UIApplication.targetSize);
            } else {
                imgSolvedPuzzle.setImageBitmap(UIApplication.currentPuzzleImage);
            }
        }

        // Small screens get a lighter share bitmap: screenWidth 700 with a loaded image of nonzero
        // width gives 800x800, while 1080 or no image gives 1200x1200.
        if (UIApplication.screenWidth <= 700 && (UIApplication.currentPuzzleImage != null && UIApplication.currentPuzzleImage.getWidth() != 0)) {
            targetSize = new ImageSize(800, 800);
        } else {
            targetSize = new ImageSize(1200, 1200);
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).
                imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // The share copy loads asynchronously, so a share pressed before onLoadingComplete passes
        // a null bitmap.
        ImageLoader.getInstance().loadImage(UIApplication.currentSelectedPuzzle.image, targetSize, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                sharableImage = loadedImage;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        ShareHelper.resetShareableImageUri();
    }

    private void nativeAdsSetup() {
        // Native ad carousel setup; it runs each time AdHelper calls nativeListen, so it must cope
        // with an adapter already being set.
        mRecyclerView = (LoopRecyclerViewPager) findViewById(R.id.viewpager);

        // This field holds AdHelper's list rather than a private copy.
        localNativeAdsList = AdHelper.getInstance(this).getNativeAds();

        // First run only: a pager without an adapter is configured, sized and shown; later runs
        // just swap in a new adapter over the current list.
        if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {
            final LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setTriggerOffset(0.1f);
            mRecyclerView.setFlingFactor(0.1f);
            mRecyclerView.setLayoutManager(layout);
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, localNativeAdsList, nativeAdImageOptions));
            mRecyclerView.setSinglePageFling(false);
            // The pager is 70% of screen width with a 4:3 shape, e.g. screenWidth 1080 gives width
            // 756 and height round(567.0) = 567.
            int width = Math.round((UIApplication.screenWidth * 7) / 10.0f);
            int height = Math.round((width * 3) / 4.0f);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, height);
            rllp.addRule(RelativeLayout.ABOVE, R.id.button);
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mRecyclerView.setLayoutParams(rllp);

            // Built after the adapter above received the field's previous value; it is used here
            // to preload cover images at pager size into the memory cache.
            nativeAdImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            ImageSize targetSize = new ImageSize(width, height);
            // Loading with a null listener only warms the cache so the cards show their covers
            // without waiting.
            for (int i = 0; i < localNativeAdsList.size(); i++) {
                ImageLoader.getInstance().loadImage(localNativeAdsList.get(i).getAdCoverImage().getUrl(), targetSize, nativeAdImageOptions, null);
            }
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the pager stops auto-scroll for good, because the reveal in
                    // animateNativeEnter, which starts the loop, runs only once.
                    if (animateLoopHandler != null) {
                        animateLoopHandler.removeCallbacks(animateCallback);
                    }

                    animateLoopHandler = null;
                    // Returning false leaves the touch to the pager so manual swiping still works.
                    return false;
                }
            });

            findViewById(R.id.nativeLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.nativeLayout).setAlpha(1.0f);

        } else {
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, localNativeAdsList, nativeAdImageOptions));
        }

        // Unless the screen waits for an interstitial, auto-scroll starts with 6000 ms per card.
        if (!waitForInterstitial) {
            animateNativeEnter(6000);
        }
    }

    public void animateNativeEnter(final long scrollItemTimeInMillisec) {

        // Runs only once and only after nativeListen reported ads, so repeated setups never stack
        // loops.
        if (!nativeAdsAlreadyShown && nativeAdsAvailable) {
            nativeAdsAlreadyShown = true;
            RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rlContent);
            rlContent.animate().alpha(1.0f).setDuration(500);

            mRecyclerView.setVisibility(View.VISIBLE);
            imgSolvedPuzzle.setVisibility(View.VISIBLE);

            mRecyclerView.animate().alpha(1.0f).setDuration(500);

            imgSolvedPuzzle.animate().alpha(1.0f).setDuration(500);
            // Clears any listener left on the image's animator so an earlier animation's callback
            // can't fire when this fade ends.
            imgSolvedPuzzle.animate().setListener(null);
            if (animateLoopHandler == null) {
                animateCallback = new Runnable() {
                    @Override
                    public void run() {
                        // Wraps from the last card: with 5 items at position 4 it jumps to 0
                        // without animation, while at position 2 it smooth-scrolls to 3.
                        if (mRecyclerView.getCurrentPosition() == mRecyclerView.getAdapter().getItemCount() - 1) {
                            mRecyclerView.scrollToPosition(0);
                        } else {
                            mRecyclerView.smoothScrollToPosition((mRecyclerView.getCurrentPosition() + 1) % mRecyclerView.getAdapter().getItemCount());
                        }

                        // The runnable reposts itself, so the loop continues until removeCallbacks
                        // runs in the touch listener or onStop.
                        animateLoopHandler.postDelayed(this, scrollItemTimeInMillisec);
                    }
                };
                animateLoopHandler = new Handler();
                animateLoopHandler.postDelayed(animateCallback, scrollItemTimeInMillisec);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only the ad content each time the screen returns to the foreground.
        AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
    }

    private void showRateDialog() {
        // Built with the app preferences and localized prompt and feedback strings, then shown as
        // soon as the screen is created.
        new RaterDialog(this, UIApplication.prefs,
                24.0f, 2, 4, getString(
                R.string.ratePopupMessage), getString(R.string.ratingError),
                getString(R.string.feedbackSubject),
                getString(R.string.feedbackMail), getString(
                R.string.feedbackPopupMessage), getString(
                R.string.feedbackDialogSubject), getString(
                R.string.feedbackPopupYesButton), getString(
                R.string.feedbackPopupNoButton), getString(
                R.string.writeFeedbackText), getString(
                R.string.feedbackError)).show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFbShare:
            case R.id.btnTwitterShare:
            case R.id.btnInstagramShare:
            case R.id.btnGooglePlusShare:
            case R.id.btnNativeShare:
                // Social and system share buttons use the fixed name "sharable_puzzle.png" without
                // gallery saving; only the save button uses the puzzle name with saveToGallery
                // true.
                manageImage(this, v.getId(), sharableImage,
                        "sharable_puzzle.png", false);
                break;
            case R.id.btnSaveToGallery:
                manageImage(this, v.getId(), sharableImage,
                        UIApplication.currentSelectedPuzzle.name, true);
                break;
            case R.id.btnContinue:
                SoundManager.getInstance(this).playSounds(R.raw.click);
                finish();
                Utils.exitActivityAnimation(this);
                break;
            case R.id.btnLeaderBoard:
                SoundManager.getInstance(this).playSounds(R.raw.click);
                // Without a connection only a toast appears and the leaderboard is not opened.
                if (InternetHelper.isNetworkAvailableSimple(getApplicationContext())) {
                    View rootView = Utils.getRootViewForActivity(this);
                    if (rootView != null) {
                        // A blurred snapshot of this screen is left in ChangeNameDialog's static
                        // field; if the capture returns null, blurring is skipped.
                        ChangeNameDialog.bmpBlurredBgdImage = Utils
                                .loadBitmapFromView(rootView);
                        if (ChangeNameDialog.bmpBlurredBgdImage != null) {
                            ChangeNameDialog.bmpBlurredBgdImage = Utils
                                    .blurImage(getApplicationContext(),
                                            ChangeNameDialog.bmpBlurredBgdImage, 20);
                        }
                    }

                    // The leaderboard starts from the timer's onFinish rather than at once; onTick
                    // does nothing.
                    new CountDownTimer(150, 10) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            startActivity(new Intent(
                                    PuzzleSolvedActivity.this,
                                    LeaderboardActivity.class));
                        }
                    }.start();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.noInternetError),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * @param currentActivity the caller
     * @param pressedButtonID determine the selected social network
     * @param shareableImage  the image to share or save
     * @param savedImageName  the name of the image if save to gallery pressed
     * @param saveToGallery   state that inform if saving to gallery is pressed
     */
    public void manageImage(Activity currentActivity, int pressedButtonID,
                            Bitmap shareableImage, String savedImageName,
                            boolean saveToGallery) {

        // Each click makes a new task and replaces the field, so onStop sees only the latest one.
        mShareImageTask = new ShareHelper.ShareImageTask(currentActivity, pressedButtonID,
                shareableImage, savedImageName, saveToGallery);

        // The thread pool executor lets the encode run alongside other AsyncTasks instead of
        // queuing on the serial default.
        mShareImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onStop() {
        // The bitmap is recycled only when the activity is really finishing, and not while a share
        // task still encodes it; a plain stop can be followed by a return, where the image is
        // still needed.
        if (this.isFinishing()) {
            // A still running task keeps the bitmap, which is then only dropped without being
            // recycled, since recycling would break its encoding.
            if (sharableImage != null && (mShareImageTask == null || mShareImageTask.getStatus() == AsyncTask.Status.FINISHED)) {
                if (!sharableImage.isRecycled()) {
                    sharableImage.recycle();
                }
            }
            sharableImage = null;
            if (animateLoopHandler != null) {
                animateLoopHandler.removeCallbacks(animateCallback);
            }
            // With the handler nulled and its callbacks removed, no scroll step can run after the
            // activity finishes.
            animateLoopHandler = null;
        }
        // Ad cleanup runs on every stop, finishing or not.
        AdHelper.getInstance(this).onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 301 marks the save result; only RESULT_OK with a non-null file scans it
        // into the media store and shows its path with a success toast.
        if (requestCode == 301) {
            if (resultCode == Activity.RESULT_OK) {
                if (file != null) {
                    MediaScannerConnection.scanFile(this,
                            new String[]{file.toString()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    // The scan callback only logs the scanned path and the
                                    // resulting content URI.
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                    Toast.makeText(
                            this,
                            file.getPath()
                                    + "\n"
                                    + getString(R.string.successfullySavedImage),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this,
                        getString(R.string.savingImageCancelled),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The "onBack" interstitial is requested before super.onBackPressed finishes the activity.
        AdHelper.getInstance(this).showInterstitalForActionName("onBack");
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every finish path, back press included, gets the custom exit animation.
        super.finish();
        Utils.exitActivityAnimation(this);
    }

    @Override
    public void nativeListen() {
        // Called by AdHelper after initializeNativeAds(5, this) in onCreate; the static load flag
        // is copied before setup so animateNativeEnter sees it.
        nativeAdsAvailable = AdHelper.nativeAdsLoaded;
        nativeAdsSetup();
    }
}
