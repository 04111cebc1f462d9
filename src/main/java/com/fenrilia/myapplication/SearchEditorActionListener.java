/*
 * Starts a search when the keyboard's search action fires. An empty trimmed keyword only shows a
 * toast. Otherwise the old results are cleared and MultiTaskRunnable mode 9 runs on a new thread
 * with the keyword.
 */
package com.fenrilia.myapplication;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 搜索框键盘搜索键事件监听
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final SearchActivity activity;

    public SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for the search action, consuming it even for empty input. Other actions
        // return false so default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = activity.searchInput.getText().toString().trim();
            if (keyword.isEmpty()) {
                Toast.makeText(activity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            } else {
                // Results are cleared and the list redrawn before the background search starts, so
                // stale rows never show beside new ones.
                activity.results.clear();
                activity.adapter.notifyDataSetChanged();
                new Thread(new MultiTaskRunnable(activity, 9, keyword)).start();
            }
            return true;
        }
        return false;
    }
}
