/*
 * Copies a finished home load into the HomeFragment adapter. The lists go through setData, and
 * each non-null notification or ad field of HomeData replaces the adapter's value. The refresh
 * indicator is then stopped and the navigation menu loaded. Mode 0 takes the fragment directly,
 * while any other mode reads it from a HomeLoadCallback; both branches then do the same work.
 */
package com.fenrilia.myapplication;

import java.util.List;

/**
 * 首页数据更新任务
 * 将加载结果写入首页适配器并结束刷新状态
 * mode=0 → target=HomeFragment
 * 其他   → target=HomeLoadCallback
 */
public final class HomeDataUpdater implements Runnable {

    public final int mode;

    public final Object target;
    public final List items;
    public final List cards;
    /**
     * Must be non-null whenever the fragment is attached, because its getters are called without a
     * check.
     */
    public final HomeData data;

    public HomeDataUpdater(Object target, List items, List cards, HomeData data, int mode) {
        this.mode   = mode;
        this.target = target;
        this.items  = items;
        this.cards  = cards;
        this.data   = data;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                HomeFragment fragment = (HomeFragment) target;
                // Everything is skipped when the fragment is detached, including stopping the
                // refresh state.
                if (fragment.getActivity() != null && fragment.isAdded()) {
                    fragment.adapter.setData(items, cards);
                    // A null field keeps whatever the adapter already holds rather than clearing
                    // it.
                    if (data.getNotification_bar() != null) fragment.adapter.notificationBar = data.getNotification_bar();
                    if (data.getModule_ad() != null) fragment.adapter.topAd = data.getModule_ad();
                    if (data.getAd1() != null) fragment.adapter.firstModuleAd = data.getAd1();
                    if (data.getAd2() != null) fragment.adapter.secondModuleAd = data.getAd2();
                    if (data.getAd3() != null) fragment.adapter.thirdModuleAd = data.getAd3();
                    // Both the fragment's own flag and the SwipeRefreshLayout are reset;
                    // swipeRefresh may be null.
                    fragment.setRefreshing(false);
                    if (fragment.swipeRefresh != null) fragment.swipeRefresh.setRefreshing(false);
                    fragment.loadNavigationMenu();
                }
                break;
            }
            default: {
                // Only the callback's fragment field is used; its mode is ignored.
                HomeFragment fragment = ((HomeLoadCallback) target).fragment;
                if (fragment.getActivity() != null && fragment.isAdded()) {
                    fragment.adapter.setData(items, cards);
                    if (data.getNotification_bar() != null) fragment.adapter.notificationBar = data.getNotification_bar();
                    if (data.getModule_ad() != null) fragment.adapter.topAd = data.getModule_ad();
                    if (data.getAd1() != null) fragment.adapter.firstModuleAd = data.getAd1();
                    if (data.getAd2() != null) fragment.adapter.secondModuleAd = data.getAd2();
                    if (data.getAd3() != null) fragment.adapter.thirdModuleAd = data.getAd3();
                    fragment.setRefreshing(false);
                    if (fragment.swipeRefresh != null) fragment.swipeRefresh.setRefreshing(false);
                    fragment.loadNavigationMenu();
                }
                break;
            }
        }
    }
}
