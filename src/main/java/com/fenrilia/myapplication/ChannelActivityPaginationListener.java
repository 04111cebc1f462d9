/*
 * Turns the adapter's page-control clicks into page loads on the owning ChannelActivity, reading
 * and writing its currentPage and totalPages directly. Next and previous each log and toast, then
 * call loadPage with a neighbouring page number. onPageChanged lets the adapter push paging state
 * back into the activity.
 */
package com.fenrilia.myapplication;

import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

class ChannelActivityPaginationListener implements MovieAdapter.PaginationClickListener {
    public final ChannelActivity activity;

    public ChannelActivityPaginationListener(final ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNextPage() {
        System.out.println("Adapter Next page clicked, current page: " + this.activity.currentPage + ", total pages: " + this.activity.totalPages);
        Toast.makeText(this.activity, "下一页点击，当前页: " + this.activity.currentPage + ", 总页数: " + this.activity.totalPages, Toast.LENGTH_SHORT).show();
        // On next, the list jumps to the top before any load starts, so the scroll happens even
        // when no further page exists.
        if (this.activity.recyclerView != null) {
            System.out.println("Immediately scrolling to top on next page click");
            this.activity.recyclerView.scrollToPosition(0);
            // The offset call pins item 0 flush with the top edge for grid layouts; other layout
            // managers get only scrollToPosition.
            if (this.activity.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager)this.activity.recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        }
        // Only advances below totalPages, so extra clicks at the end only scroll and toast.
        if (this.activity.currentPage < this.activity.totalPages) {
            // Example: page 2 of 5 loads 3, and page 5 of 5 loads nothing.
            this.activity.loadPage(this.activity.currentPage + 1);
        }
    }

    @Override
    public final void onPreviousPage() {
        System.out.println("Adapter Prev page clicked, current page: " + this.activity.currentPage);
        Toast.makeText(this.activity, "上一页点击，当前页: " + this.activity.currentPage, Toast.LENGTH_SHORT).show();
        // Never goes below page 1. The top scroll comes from showPage after loading.
        if (this.activity.currentPage > 1) {
            this.activity.loadPage(this.activity.currentPage - 1);
        }
    }

    @Override
    public final void onPageChanged(final int currentPage, final int totalPages) {
        // Overwrites the activity's paging state without range checks; the next loadPage builds on
        // these values.
        this.activity.currentPage = currentPage;
        this.activity.totalPages = totalPages;
    }
}
