/*
 * Runs one sliding-picture puzzle session. It reads the dimension, puzzle id and mode from the
 * launching Intent, waits 300 ms, then builds a SlidePuzzle view from a copy of the shared puzzle
 * bitmap and adds it to the holder. The IPuzzleStateChanged callbacks drive the rest:
 * onPuzzleLoaded fades out the loading overlay and starts the chronometer, and onPuzzleSolved
 * saves state, fades the puzzle and opens the solved screen. Hints add a time penalty, and with no
 * hints left a shop dialog opens instead. Pause, back and lifecycle callbacks save the puzzle,
 * stop or resume the clock and block repeat taps with short timed locks.
 */
package com.renrimex;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.renrimex.customComponents.IPuzzleStateChanged;
import com.renrimex.customComponents.PausedGameDialog;
import com.renrimex.customComponents.ShopDialog;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.models.SlidePuzzle;
import com.renrimex.parsers.SettingsParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

public class PlaySlideActivity extends Activity implements View.OnClickListener, PausedGameDialog.IOnPausedDialogChanges, ShopDialog.IOnShopDialogChanges, DRObserver, IPuzzleStateChanged {

    /**
     * Mode 100 makes heavyWork reset the shared elapsed time and move count to zero; any other
     * mode keeps them as they are.
     */
    private int puzzleGameMode = 100;
    int puzzleDimension = 3;

    int dim, offset;
    /**
     * Static, so it holds the chronometer of the most recently created instance of this activity.
     */
    public static Chronometer chronometer;
    /**
     * Never assigned in this class. When set, it is told lastPlayedDimension plus 3 on solve, on
     * back and when the activity finishes.
     */
    public static IPuzzleStateChanged puzzleStateChangedListener;

    boolean puzzleIsLoaded = false;
    boolean puzzleIsSolved = false;
    boolean isChronometerRunning = false;
    /**
     * Static lock that is set for 300 or 500 ms after a pause or shop request to swallow repeat
     * taps. onCreate and both dialog-dismiss callbacks clear it.
     */
    public static boolean pausePressedLock = false;
    boolean shopPressedLock = false;
    boolean isInterstitialShowed = false;
    /**
     * True while heavyWork is deferred until the recycled bitmap finishes reloading.
     */
    boolean waitingForPicture = false;

    public SlidePuzzle slidePuzzle;

    public static RelativeLayout rlAdViewHolder;

    String currentSelectedPuzzleID;

    private ImageView btnPause;
    RelativeLayout rlLoading, rlRoot, rlPuzzleViewHolder;
    TextView txtTimer;
    LinearLayout llHints;
    TextView txtNumOfHints;
    PausedGameDialog pausedGameDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_slide);
        // Makes the hardware volume keys adjust the music stream, which the sound effects play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Routes SlidePuzzle's static callbacks to this instance; onResume sets it again.
        SlidePuzzle.puzzleStateChangedListener = this;
        pausePressedLock = false;

        rlAdViewHolder = (RelativeLayout) findViewById(R.id.rlAdViewHolder);
        rlPuzzleViewHolder = (RelativeLayout) findViewById(R.id.rlPuzzleViewHolder);
        // Integer arithmetic truncates at each step; for example, a screen width of 720 gives 588,
        // then 3528 / 10 = 352.
        dim = ((UIApplication.screenWidth * 588 / 720) * 6) / 10;

        btnPause = (ImageView) findViewById(R.id.btnPause);
        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);

        Intent intent = getIntent();
        // A missing extra gives 0 for the dimension and null for the id.
        puzzleDimension = intent.getIntExtra("puzzleDimension", 0);
        currentSelectedPuzzleID = intent.getStringExtra("puzzleID");
        puzzleGameMode = intent.getIntExtra("puzzleGameMode", 100);

        chronometer = (Chronometer) findViewById(R.id.chronometer);
        txtTimer = (TextView) findViewById(R.id.txtTimer);
        // The settings colours are hex strings without the leading '#'. Color.parseColor throws
        // IllegalArgumentException if one is malformed.
        txtTimer.setTextColor(Color.parseColor("#" + SettingsParser.timeTextColor));
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Copies the chronometer's formatted text into txtTimer on every tick, so txtTimer
                // always shows the chronometer's time.
                txtTimer.setText(chronometer.getText());
            }
        });

        txtNumOfHints = (TextView) findViewById(R.id.txtNumOfHints);
        txtNumOfHints.setTextColor(Color.parseColor("#" + SettingsParser.hintTextColor));
        // The label is capped at 999 even when more hints are owned.
        txtNumOfHints.setText(String.valueOf((UIApplication.numOfHints < 999) ? UIApplication.numOfHints : 999));

        llHints = (LinearLayout) findViewById(R.id.llHints);
        btnPause = (ImageView) findViewById(R.id.btnPause);

        llHints.setOnClickListener(this);
        btnPause.setOnClickListener(this);

        // onFinish runs on the main looper that created the timer, so heavyWork can add views
        // safely after the 300 ms delay.
        new CountDownTimer(300, 100) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                heavyWork();
            }
        }.start();

        // When the shared puzzle bitmap was recycled, it is reloaded asynchronously; a heavyWork
        // that comes first waits for it.
        if (UIApplication.currentPuzzleImage != null && UIApplication.currentPuzzleImage.isRecycled()) {
            // Only completion calls back into heavyWork; failure and cancellation do nothing.
            ImageLoader.getInstance().loadImage(UIApplication.currentSelectedPuzzle.image, UIApplication.targetSize, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    UIApplication.currentPuzzleImage = loadedImage;
                    if (waitingForPicture) {
                        heavyWork();
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the activity becomes visible before the puzzle has loaded, the overlay is
        // shown again at full opacity.
        if (!puzzleIsLoaded) {
            rlLoading.setVisibility(View.VISIBLE);
            rlLoading.setAlpha(1f);
        }
    }

    private void heavyWork() {
        // A recycled picture is still reloading: onLoadingComplete runs this again once it is in.
        waitingForPicture = UIApplication.currentPuzzleImage != null && UIApplication.currentPuzzleImage.isRecycled();
        if (waitingForPicture) {
            return;
        }
        // Mode 100 starts the shared counters at zero; other modes resume from the stored values.
        if (puzzleGameMode == 100) {
            UIApplication.gameElispedTime = 0;
            UIApplication.numOfMoves = 0;
        }
        // The puzzle receives its own mutable copy of the bitmap, and onStop releases it through
        // freePuzzleResources when the activity finishes.
        slidePuzzle = new SlidePuzzle(this, puzzleGameMode, currentSelectedPuzzleID, puzzleDimension, UIApplication.currentPuzzleImage.copy(UIApplication.currentPuzzleImage.getConfig(), true));
        slidePuzzle.generatePuzzle();
        rlPuzzleViewHolder.addView(slidePuzzle);
    }

    @Override
    public void onClick(View v) {
        // A hint tap sets lockedForHintAnimation before useHint runs, so a second tap is ignored
        // until onResume, the pause timer, the shop dismissal or the no-puzzle branch clears the
        // lock. A tile drag in progress is first forced to end through iForceSlideMoveListener.
        switch (v.getId()) {
            case R.id.btnPause:
                handlePauseState();
                break;
            case R.id.llHints:
                if (!SlidePuzzle.lockedForHintAnimation) {
                    SlidePuzzle.lockedForHintAnimation = true;
                    if (SlidePuzzle.isMoving) {
                        if (iForceSlideMoveListener != null) {
                            iForceSlideMoveListener.onForceUpEvent();
                        }
                    }
                    useHint();
                }
                break;
        }
    }

    /**
     * Returns without doing anything once the puzzle is solved or while the pause lock is held.
     */
    private void useHint() {
        if (puzzleIsSolved || pausePressedLock)
            return;

        if (UIApplication.numOfHints > 0) {
            if (slidePuzzle != null) {
                SoundManager.getInstance(this).playSounds(R.raw.use_hint);
                // Time penalty: the elapsed time is parsed from the chronometer text, and the base
                // is moved back by puzzleDimension × 2000 ms. For example, at 1:30 on a 4×4
                // puzzle, 8000 ms are added and the display jumps to 1:38.
                long millisecs = Utils.getElipsedTimeInMilliSec(chronometer.getText().toString());
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime() - millisecs - (puzzleDimension * 2000));
                chronometer.start();

                slidePuzzle.useHint();

                // Decrements the in-memory count first, then persists the new value asynchronously
                // through apply().
                UIApplication.editor.putInt("numOfHints", --UIApplication.numOfHints).apply();

                txtNumOfHints.setText(String.valueOf((UIApplication.numOfHints < 999) ? UIApplication.numOfHints : 999));

                // Checked again after slidePuzzle.useHint, so the clock stays stopped if
                // puzzleIsSolved was set during the hint.
                if (!puzzleIsSolved) {
                    chronometer.start();
                } else {
                    chronometer.stop();
                }
            } else {
                // No puzzle yet, so no hint runs to clear the lock.
                SlidePuzzle.lockedForHintAnimation = false;
            }
        } else {
            // No hints left: play the no-hints sound, blur a snapshot of the root view with radius
            // 25 for the dialog background, and offer the shop.
            SoundManager.getInstance(this).playSounds(R.raw.no_hints);
            UIApplication.bluredBgdImage = Utils.loadBitmapFromView(rlRoot);
            UIApplication.bluredBgdImage = Utils.blurImage(this, UIApplication.bluredBgdImage, 25);

            ShopDialog shopDialog = new ShopDialog(this);
            shopDialog.setShopDialogChangesListener(this);

            // The shop does not open over a visible pause dialog.
            if (pausedGameDialog != null && pausedGameDialog.isShowing()) {
                return;
            }

            if (!UIApplication.lockForPuzzleSolvedAnimation) {
                // shopDialog was just created, so its isShowing checks are false; only
                // shopPressedLock keeps a second shop from opening within 500 ms.
                if (!shopDialog.isShowing() && !shopPressedLock) {
                    shopPressedLock = true;
                    new CountDownTimer(500, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {}

                        @Override
                        public void onFinish() {
                            shopPressedLock = false;
                        }
                    }.start();
                    if (shopDialog != null && !shopDialog.isShowing()) {
                        shopDialog.show();
                    }
                }
            }

            // Save the puzzle and stop the clock, as pausing does; onShopDialogDismiss resumes the
            // clock from the stored elapsed time.
            if (!puzzleIsSolved && slidePuzzle != null) {
                slidePuzzle.savePuzzle();
            }

            chronometer.stop();
            isChronometerRunning = false;

            if (isFinishing() || pausePressedLock) {
                return;
            }

            pausePressedLock = true;
            new CountDownTimer(500, 100) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    pausePressedLock = false;
                }
            }.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears locks that may still be set from a solve animation or a hint, so the resumed
        // screen accepts input.
        UIApplication.lockForPuzzleSolvedAnimation = false;
        SlidePuzzle.lockedForHintAnimation = false;
        SlidePuzzle.puzzleStateChangedListener = this;

        DRManager.getInstance().onResume(this);
        AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
    }

    /**
     * Order matters: the puzzle is saved and the clock stopped before the finishing and
     * interstitial checks, so state is kept even when no dialog is shown.
     */
    void handlePauseState() {
        if (puzzleIsSolved || slidePuzzle == null) {
            return;
        }

        if (pausedGameDialog != null && pausedGameDialog.isShowing()) {
            return;
        }

        if (!puzzleIsSolved) {
            slidePuzzle.savePuzzle();
        }

        chronometer.stop();
        isChronometerRunning = false;

        if (isFinishing()) {
            return;
        }

        if (isInterstitialShowed) {
            return;
        }

        UIApplication.bluredBgdImage = Utils.loadBitmapFromView(rlRoot);
        UIApplication.bluredBgdImage = Utils.blurImage(this, UIApplication.bluredBgdImage, 25);

        // A fresh dialog is created each time; the isShowing check above only sees the previous
        // one.
        pausedGameDialog = new PausedGameDialog(this);

        if (pausePressedLock) {
            return;
        }

        pausePressedLock = true;

        // After 300 ms, releases the pause lock and any hint lock that was held.
        new CountDownTimer(300, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                pausePressedLock = false;
                SlidePuzzle.lockedForHintAnimation = false;
            }
        }.start();

        if (pausedGameDialog != null && !pausedGameDialog.isShowing()) {
            pausedGameDialog.show();
        }

        // Ends an in-progress tile drag so no tile stays mid-move under the dialog.
        if (SlidePuzzle.isMoving) {
            if (iForceSlideMoveListener != null) {
                iForceSlideMoveListener.onForceUpEvent();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing is skipped while UIApplication.isRewardVideoStarted is set.
        if (!UIApplication.isRewardVideoStarted) {
            handlePauseState();
        }
    }

    @Override
    public void onStop() {
        AdHelper.getInstance(this).onStop();
        DRManager.getInstance().onStop(this);

        // Cleanup runs only when the activity is really finishing, not on a plain stop. It
        // recycles the blurred bitmap and releases the puzzle so neither outlives the activity.
        if (isFinishing()) {
            if (puzzleStateChangedListener != null)
                puzzleStateChangedListener
                        .onResolveNewState(UIApplication.currentSelectedPuzzle.lastPlayedDimension + 3);

            if (UIApplication.bluredBgdImage != null) {
                if (!UIApplication.bluredBgdImage.isRecycled()) {
                    UIApplication.bluredBgdImage.recycle();
                }
                UIApplication.bluredBgdImage = null;
            }

            if (slidePuzzle != null) {
                slidePuzzle.freePuzzleResources();
                slidePuzzle = null;
            }
        }
        super.onStop();
    }

    @Override
    public void onTimeTick(long timeInMillis) {
    }

    @Override
    public void onTimeFinish() {
        // Clears the notification that DRManager is currently showing.
        DRManager.getInstance().cancelCurrentNotification(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        handleBackState();
    }

    private void handleBackState() {
        // A first back press only closes the pause dialog.
        if (pausedGameDialog != null && pausedGameDialog.isShowing()) {
            pausedGameDialog.dismiss();
            return;
        }

        // Back is ignored until the puzzle has loaded and during the solve fade, which handles its
        // own navigation.
        if (!puzzleIsLoaded || UIApplication.lockForPuzzleSolvedAnimation) {
            return;
        }

        // Passes the action name "onBack" to AdHelper before leaving.
        AdHelper.getInstance(this).showInterstitalForActionName("onBack");

        if (puzzleStateChangedListener != null)
            puzzleStateChangedListener.onResolveNewState(UIApplication.currentSelectedPuzzle.lastPlayedDimension + 3);

        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The solved path already ran startActivityAnimation, so the exit animation is played only
        // when leaving unsolved.
        if (!puzzleIsSolved) {
            Utils.exitActivityAnimation(this);
        }
    }

    @Override
    public void onPausedDialogDismiss() {
        pausePressedLock = false;

        if (chronometer != null) {
            // Skipped before load, so dismissing the dialog early never starts the clock;
            // startCountingTimeAfterPuzzleLoad starts it later.
            if (puzzleIsLoaded && !isChronometerRunning) {
                // The clock resumes from the stored UIApplication.gameElispedTime, not from the
                // stopped chronometer. The base is set to now minus that value; for example, 65000
                // ms displays as 01:05.
                chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
                chronometer.start();
                isChronometerRunning = true;
            }
        }
    }

    @Override
    public void onShopDialogDismiss() {
        SlidePuzzle.lockedForHintAnimation = false;
        pausePressedLock = false;

        if (chronometer != null) {
            if (puzzleIsLoaded && !isChronometerRunning) {
                chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
                chronometer.start();
                isChronometerRunning = true;
            }
        }

        if (txtNumOfHints != null) {
            // Re-reads numOfHints so the label reflects any change made while the shop was open,
            // again capped at 999.
            txtNumOfHints.setText(String.valueOf((UIApplication.numOfHints < 999) ? UIApplication.numOfHints : 999));
        }
    }

    @Override
    public void onResolveNewState(int lastPlayedDimension) {
    }

    @Override
    public void onPuzzleLoaded() {
        if (rlLoading != null) {
            // The fade starts after a 100 ms delay on a java.util.Timer thread; the
            // ViewPropertyAnimator then runs the 500 ms fade on the UI thread.
            MyTimerTask myTask = new MyTimerTask();
            myTask.timer.schedule(myTask, 100);
        }
    }

    @Override
    public void onPuzzleSolved() {
        puzzleSolved();
    }

    /**
     * Setting puzzleIsLoaded enables back handling and lets the dialog-dismiss callbacks restart
     * the clock.
     */
    void startCountingTimeAfterPuzzleLoad() {
        if (chronometer != null) {
            chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
            chronometer.start();
            isChronometerRunning = true;
        }
        puzzleIsLoaded = true;
    }

    /**
     * Each task owns its own Timer; the task is also the listener for the fade it starts.
     */
    class MyTimerTask extends TimerTask implements Animator.AnimatorListener {
        final Timer timer = new Timer();

        @Override
        public void run() {
            // The Timer's thread ends after this one task.
            timer.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view animator must be started on the UI thread, which is why the Timer
                    // thread posts this with runOnUiThread.
                    rlLoading.animate().setInterpolator(new AccelerateInterpolator()).setDuration(500).alpha(0).setListener(MyTimerTask.this);
                }
            });
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The clock starts only once the overlay has fully faded out. The overlay is then
            // removed from layout 500 ms later, so it no longer covers the puzzle.
            startCountingTimeAfterPuzzleLoad();

            new CountDownTimer(500, 100) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    if (rlLoading != null) {
                        rlLoading.setVisibility(View.GONE);
                    }
                }
            }.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    void puzzleSolved() {
        puzzleIsSolved = true;
        SoundManager.getInstance(this).playSounds(R.raw.puzzle_solved);
        // The text is read before the clock stops, and the same string is both saved and passed to
        // the solved screen.
        final String elipsedTime = chronometer.getText().toString();
        chronometer.stop();
        isChronometerRunning = false;
        UIApplication.currentSelectedPuzzle.savePuzzleState(
                UIApplication.currentSelectedPuzzle.lastPlayedDimension,
                7,
                Utils.getElipsedTimeInMilliSec(elipsedTime));
        if (puzzleStateChangedListener != null) {
            puzzleStateChangedListener.onResolveNewState(UIApplication.currentSelectedPuzzle.lastPlayedDimension + 3);
        }

        // Set for the 1000 ms delay plus the 500 ms fade; it blocks back and the shop. The
        // animation-end handler clears it after navigating.
        UIApplication.lockForPuzzleSolvedAnimation = true;
        slidePuzzle.animate().setInterpolator(new DecelerateInterpolator())
                .setStartDelay(1000)
                .setDuration(500)
                .alpha(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // puzzleIsSolved is already true, so finish() skips the exit animation and
                        // only startActivityAnimation plays.
                        Intent intent = new Intent(PlaySlideActivity.this, PuzzleSolvedActivity.class);
                        intent.putExtra("elapsedChrono", elipsedTime);
                        startActivity(intent);
                        Utils.startActivityAnimation(PlaySlideActivity.this);
                        finish();
                        UIApplication.lockForPuzzleSolvedAnimation = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Implementers end an in-progress tile drag when a hint or pause interrupts it.
     */
    public interface IForceSlideMove {
        void onForceUpEvent();
    }

    /**
     * Never assigned in this class; each call site skips the call while it is null.
     */
    public static IForceSlideMove iForceSlideMoveListener;
}
