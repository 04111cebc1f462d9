/*
 * In a two-column grid, gives the pagination item the full row and every other item one column.
 */
package com.fenrilia.myapplication;

import androidx.recyclerview.widget.GridLayoutManager;

// 设置SpanSizeLookup，让分页控件占满整行
class ChannelFragmentSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final ChannelFragment fragment;
    ChannelFragmentSpanSizeLookup(final ChannelFragment frag) {
        fragment = frag;
    }
    @Override
    public int getSpanSize(int position) {
        // 如果是分页控件，占满一整行（2个span）
        if (fragment.adapter != null && position < fragment.adapter.getItemCount() &&
                fragment.adapter.getItemViewType(position) == MovieAdapter.VIEW_TYPE_PAGINATION) {
            return 2;
        }
        // 否则占1个span
        return 1;
    }
}
