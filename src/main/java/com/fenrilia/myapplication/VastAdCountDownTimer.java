/*
 * A CountDownTimer whose constructor fixes both the total duration and the tick interval at zero
 * milliseconds.
 */
package com.fenrilia.myapplication;

import android.os.CountDownTimer;

class VastAdCountDownTimer extends CountDownTimer {
    protected VastAdCountDownTimer() {
        super(0L, 0L);
    }

    @Override
    public final void onFinish() {
        throw null;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        throw null;
    }
}
