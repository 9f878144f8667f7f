package com.renrimex.customComponents;

/**
 * The app's name for android.os.CountDownTimer; it adds nothing to it.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
