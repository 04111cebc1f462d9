/*
 * Caches loaded PageResult objects by page number for the channel activity's paging, bounded by
 * the eviction rule below.
 */
package com.fenrilia.myapplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Built with access order, so reads as well as writes move a page to the newest end.
 */
class ChannelActivityPageCache extends LinkedHashMap<Integer, PageResult> {

    /**
     * capacity only sizes the initial hash table and does not cap the entries; accessOrder decides
     * whether reads count toward recency.
     */
    public ChannelActivityPageCache(final int capacity, final float loadFactor, final boolean accessOrder) {
        super(capacity, loadFactor, accessOrder);
    }

    @Override
    public final boolean removeEldestEntry(final Map.Entry<Integer, PageResult> entry) {
        // Math.max(1, 3) is always 3: adding a fourth page evicts the least recently used one.
        return this.size() > Math.max(1, 3);
    }
}
