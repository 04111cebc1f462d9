/*
 * A Glide RequestListener for Drawable loads. Glide calls onLoadFailed when a request fails and
 * onResourceReady when a drawable arrives; returning true from either tells Glide the listener has
 * handled the target itself.
 */
package com.fenrilia.myapplication;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class VastAdImageListener implements RequestListener<Drawable> {

    @Override
    public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        throw null;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        throw null;
    }
}
