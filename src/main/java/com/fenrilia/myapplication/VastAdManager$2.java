package com.fenrilia.myapplication;

import android.os.CountDownTimer;

class VastAdManager$2 extends CountDownTimer {
    protected VastAdManager$2() {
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
