/*
 * Posts the repository's page result or exception to the fragment's main handler as a
 * MultiTaskRunnable, tagged 3 for success and 2 for error.
 */
package com.fenrilia.myapplication;

class ChannelFragmentPageCallback implements ChannelRepository.PageCallback {
    public final ChannelFragment fragment;
    ChannelFragmentPageCallback(final ChannelFragment frag) {
        fragment = frag;
    }
    @Override
    public void onSuccess(PageResult result) {
        fragment.mainHandler.post(new MultiTaskRunnable(this, 3, result));
    }

    @Override
    public void onError(Exception e) {
        fragment.mainHandler.post(new MultiTaskRunnable(this, 2, e));
    }
}
