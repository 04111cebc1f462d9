/*
 * Raw Comparator that sorts ChannelConfig objects by ascending order; any other element type
 * throws ClassCastException.
 */
package com.fenrilia.myapplication;

import java.util.Comparator;

/**
 * 按 order 升序排列 ChannelConfig
 */
public final class ChannelConfigComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        ChannelConfig ca = (ChannelConfig) a;
        ChannelConfig cb = (ChannelConfig) b;
        return Integer.compare(ca.order, cb.order);
    }
}
