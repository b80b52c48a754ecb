package com.fenvavia.batougongyi.utils;

/**
 * The platform count-down timer; callers override onTick and onFinish.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {
    /**
     * Both the total time and the tick interval are in milliseconds.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
