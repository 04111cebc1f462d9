/*
 * Previous-page (mode 0) and next-page (other modes) buttons for a MovieAdapter. Each asks the
 * adapter's pagination listener to move only when a listener exists, no load is in progress and
 * the target page is in range.
 */
package com.fenrilia.myapplication;

import android.view.View;

public final class PageNavClickListener implements View.OnClickListener {

    public final int mode;

    public final MovieAdapter adapter;

    public PageNavClickListener(MovieAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // Previous works only above page 1 and next only below totalPages. For example, on
                // page 3 of 3 only previous responds.
                if (adapter.paginationListener != null && adapter.currentPage > 1 && !adapter.loading) {
                    adapter.paginationListener.onPreviousPage();
                }
                break;
            }
            default: {
                if (adapter.paginationListener != null && adapter.currentPage < adapter.totalPages
                    && !adapter.loading) {
                    adapter.paginationListener.onNextPage();
                }
                break;
            }
        }
    }
}
