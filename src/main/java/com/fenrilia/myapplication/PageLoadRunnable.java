/*
 * Loads one page of a channel synchronously through ChannelRepository.loadPageFromNetwork and
 * passes the result to the callback on whatever thread runs this task. The repository argument is
 * not stored.
 */
package com.fenrilia.myapplication;

import android.content.Context;

/**
 * 在后台加载频道分页数据并回调结果
 */
public final class PageLoadRunnable implements Runnable {
    public final ChannelConfig config;
    public final Context context;
    public final int page;
    public final ChannelRepository.PageCallback callback;

    public PageLoadRunnable(ChannelRepository repository, ChannelConfig config, Context context, int page, ChannelRepository.PageCallback callback) {
        this.config = config;
        this.context = context;
        this.page = page;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            PageResult pageResult = ChannelRepository.loadPageFromNetwork(config, context, page);
            // An exception thrown inside onSuccess is also caught and reported through onError.
            callback.onSuccess(pageResult);
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
