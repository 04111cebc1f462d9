package com.fenrilia.myapplication;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The anonymous subclass keeps List<ChannelConfig> visible to Gson despite type erasure.
 */
class ChannelConfigManager$1 extends TypeToken<List<ChannelConfig>> {
    public ChannelConfigManager$1() {
        super();
    }
}
