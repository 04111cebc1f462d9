/*
 * Fallback for when home data can't be loaded. In mode 0, if the fragment is attached, it queues a
 * toast (this class in mode 1) and an empty-list refresh (ApkTaskRunnable mode 0) on the UI
 * thread, then clears the refreshing state. Any other mode only shows the long toast, using the
 * fragment's attachedContext.
 */
package com.fenrilia.myapplication;

import android.widget.Toast;

import java.util.ArrayList;

/**
 * 首页数据加载失败时的回退任务
 * mode=0 → 提示失败并以空列表刷新首页
 * 其他   → 弹出“无缓存数据”提示
 */
public final class HomeLoadCallback implements Runnable {

    public final int mode;

    public final HomeFragment fragment;

    public HomeLoadCallback(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                if (fragment.getActivity() != null && fragment.isAdded()) {
                    if (fragment.getActivity() != null && fragment.isAdded())
                            fragment.getActivity().runOnUiThread(new HomeLoadCallback(fragment, 1));
                        // Empty lists clear the adapter through ApkTaskRunnable mode 0, which
                        // takes items as arg1 and cards as arg2.
                        ArrayList cards = new ArrayList();
                        ArrayList items = new ArrayList();
                        if (fragment.getActivity() != null && fragment.isAdded())
                            fragment.getActivity().runOnUiThread(new ApkTaskRunnable(0, cards, fragment, items));
                        // runOnUiThread runs tasks at once when already on the UI thread and
                        // queues them otherwise. These lines may therefore run before or after the
                        // two tasks above.
                        fragment.setRefreshing(false);
                        if (fragment.swipeRefresh != null) fragment.swipeRefresh.setRefreshing(false);
                }
                break;
            }
            default: {
                Toast.makeText(fragment.attachedContext, "网络请求失败且无缓存数据", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
