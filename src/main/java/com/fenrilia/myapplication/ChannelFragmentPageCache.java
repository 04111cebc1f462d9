/*
 * Least-recently-used page cache for ChannelFragment, keyed by page number. Because access order
 * is on, reading a page protects it, and a fourth entry evicts the stalest page.
 */
package com.fenrilia.myapplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本地分页管理相关变量，直接在Fragment中实现
 */
class ChannelFragmentPageCache extends LinkedHashMap<Integer,PageResult> {
    /**
     * Called with capacity 8, load factor 0.75 and accessOrder true.
     */
    ChannelFragmentPageCache(int capacity, float load, boolean accessOrder) {
        super(capacity,load,accessOrder);
    }
    @Override
    public boolean removeEldestEntry(Map.Entry<Integer,PageResult> eldest) {
        return super.size() > Math.max(1, 3); // 固定分页缓存大小为3，可根据需求调整
    }
}
