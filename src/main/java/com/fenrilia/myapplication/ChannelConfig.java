/*
 * Holds one channel's settings as Gson reads them; each annotation maps a JSON key, such as
 * "channel_id", to the field below it.
 */
package com.fenrilia.myapplication;

import com.google.gson.annotations.SerializedName;

public class ChannelConfig {
    @SerializedName("channel_id")
    public String id;

    @SerializedName("channel_name")
    public String name;

    @SerializedName("api_endpoint")
    public String apiEndpoint;

    @SerializedName("order")
    public int order;

    @SerializedName("channel_order")
    public int channelOrder;
}
