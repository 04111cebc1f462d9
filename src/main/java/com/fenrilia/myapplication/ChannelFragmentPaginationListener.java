/*
 * Moves the fragment one page back or forward through its loadPage, keeping within 1 to totalPages
 * using the fragment's own paging fields.
 */
package com.fenrilia.myapplication;

// 设置分页点击监听器
class ChannelFragmentPaginationListener implements MovieAdapter.PaginationClickListener {
    private final ChannelFragment fragment;
    ChannelFragmentPaginationListener( ChannelFragment frag) {
        fragment = frag;
    }
    @Override
    public void onPreviousPage() {
        System.out.println("Fragment Prev page clicked, current page: " + fragment.currentPage);
        // At page 1 the click is only logged.
        if (fragment.currentPage > 1) {
            int prevPage = fragment.currentPage - 1;
            fragment.loadPage(prevPage);
        }
    }

    @Override
    public void onPageChanged(int page, int totalPages) {
        // 页码变化时可以在此处添加额外的处理逻辑
    }

    @Override
    public void onNextPage() {
        System.out.println("Fragment Next page clicked, current page: " +
                fragment.currentPage + ", total pages: " + fragment.totalPages);
        // Example: page 3 of 4 loads page 4, and page 4 of 4 loads nothing. Unlike the activity's
        // listener, this one shows no toast and does no scrolling.
        if (fragment.currentPage < fragment.totalPages) {
            int nextPage = fragment.currentPage + 1;
            fragment.loadPage(nextPage);
        }
    }
}
