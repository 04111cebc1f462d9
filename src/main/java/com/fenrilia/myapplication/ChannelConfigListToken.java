/*
 * Supplies the List<ChannelConfig> type that Gson needs to deserialize a list of channel configs.
 */
package com.fenrilia.myapplication;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The anonymous subclass keeps List<ChannelConfig> visible to Gson despite type erasure.
 */
class ChannelConfigListToken extends TypeToken<List<ChannelConfig>> {
    public ChannelConfigListToken() {
        super();
    }
}
