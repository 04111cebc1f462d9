/*
 * Opens SearchActivity from the owning ChannelBannerViews' activity when its view is clicked. Both
 * kinds do exactly the same, so the kind value has no effect, and owner.activity must be non-null
 * or startActivity throws.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class SearchClickListener implements View.OnClickListener {
    public final int kind;
    public final ChannelBannerViews owner;

    public SearchClickListener(ChannelBannerViews owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
            switch (kind) {
                case 0: {
                    Context context = this.owner.activity;
                    context.startActivity(new Intent(context, SearchActivity.class));
                    return;
                }
                default: {
                    Context context = this.owner.activity;
                    context.startActivity(new Intent(context, SearchActivity.class));
                    return;
                }
            }
    }
}
