/*
 * Shows a full-width dropdown popup under the anchor image, with one white text row for each
 * navigation item. Each row gets a PopupItemClickListener that carries the fragment, this popup, a
 * channel id and the item. A click does nothing when the item list is empty or the fragment has no
 * context.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出频道菜单
 */
public final class ChannelMenuClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final ImageView anchor;
    public final List<HomeData.NavigationItem> items;

    public ChannelMenuClickListener(HomeFragment fragment, ImageView anchor, List<HomeData.NavigationItem> items) {
        this.fragment = fragment;
        this.anchor = anchor;
        this.items = items;
    }

    @Override
    public final void onClick(View v) {
        // Nothing is shown for an empty list, or when getContext() returns null because the
        // fragment is not attached.
        if (!items.isEmpty() && fragment.getContext() != null) {
            Context context = fragment.getContext();
            // The layout is inflated with a null parent, so its size comes from the width and
            // height given to the PopupWindow below.
            View layout = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
            LinearLayout popupMenuContainer = layout.findViewById(R.id.popup_menu_container);
            // The last argument makes the popup focusable.
            PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Translucent black backing for the whole popup; each row adds its own faint white
            // tint on top of it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One params object is shared by every row. Its 1-pixel bottom margin leaves a gap
            // between rows, where the darker popup background shows through as a divider.
            params.setMargins(0, 0, 0, 1);

            for (HomeData.NavigationItem item : items) {
                TextView tv = new TextView(context);
                tv.setText(item.getName());
                tv.setTextSize(16.0f);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(32, 24, 32, 24);
                tv.setLayoutParams(params);
                tv.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
                // channel_key is preferred and channelId is used only when the key is null. An
                // empty key is kept here, whereas MiscTaskRunnable also falls back when the key is
                // empty.
                String channelId = item.getChannel_key() != null ? item.getChannel_key() : item.getChannelId();
                // Every row's listener receives the same popup instance.
                tv.setOnClickListener(new PopupItemClickListener(fragment, popupWindow, channelId, item));
                popupMenuContainer.addView(tv);
            }

            // Opens directly below the anchor with zero x and y offset.
            popupWindow.showAsDropDown(anchor, 0, 0, Gravity.BOTTOM);
        }
    }
}
