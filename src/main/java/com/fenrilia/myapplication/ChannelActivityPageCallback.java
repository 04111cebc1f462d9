/*
 * Receives the repository's page outcome and forwards it to the activity's main handler as a
 * MultiTaskRunnable. Whatever that runnable does then runs on the handler's thread rather than on
 * the thread that reported the outcome.
 */
package com.fenrilia.myapplication;

class ChannelActivityPageCallback implements ChannelRepository.PageCallback {
    public final ChannelActivity activity;

    /**
     * The page argument is not stored.
     */
    public ChannelActivityPageCallback(final ChannelActivity activity, final int page) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final PageResult pageResult) {
        // Both outcomes are posted to the main handler, 0 with a result and 1 with an exception.
        this.activity.mainHandler.post(new MultiTaskRunnable(this, 0, pageResult));
    }

    @Override
    public final void onError(final Exception ex) {
        this.activity.mainHandler.post(new MultiTaskRunnable(this, 1, ex));
    }
}
