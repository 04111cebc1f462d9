/*
 * Closes the sub-menu popup, then acts on the key. The key all replaces the fragment container
 * with a new HomeFragment; any other key asks the current fragment to open that channel under the
 * item's name.
 */
package com.fenrilia.myapplication;

import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentTransaction;

/**
 * 二级菜单弹窗中各个入口项的点击事件
 */
public final class PopupItemClickListener implements View.OnClickListener {

    public final PopupWindow popup;
    public final HomeData.NavigationItem item;

    public final HomeFragment fragment;

    public final String key;

    public PopupItemClickListener(HomeFragment fragment, PopupWindow popup, String key, HomeData.NavigationItem item) {
        this.fragment = fragment;
        this.popup = popup;
        this.key = key;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
        // The constant-first equals sends a null key down the open-channel path instead of
        // throwing. The replace is skipped when the fragment has no activity.
        if ("all".equals(key)) {
                if (fragment.getActivity() != null) {
                    FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, new HomeFragment());
                    transaction.commit();
                }
        } else {
                fragment.openChannel(key, item.getName());
        }
    }
}
