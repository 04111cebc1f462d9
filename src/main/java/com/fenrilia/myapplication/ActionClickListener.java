/*
 * Routes a view click to one of three actions picked by kind: run a Runnable, close a
 * ChannelActivity, or close a SearchActivity. The target passed in must be of the type that its
 * kind casts to, otherwise the click throws ClassCastException.
 */
package com.fenrilia.myapplication;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
            switch (kind) {
                case 0:
                    Runnable runnable = (Runnable) target;
                    runnable.run();
                    return;
                case 1:
                    final ChannelActivity channelActivity = (ChannelActivity) target;
                    System.out.println("Back button clicked");
                    channelActivity.finish();
                    return;
                default:
                    SearchActivity searchActivity = (SearchActivity) target;
                    searchActivity.finish();
                    return;
            }
    }
}
