/*
 * ChannelConfigManager invokes this once it has finished initializing. The fragment's config is
 * set from the manager first, and the first page load starts after that.
 */
package com.fenrilia.myapplication;

// 初始化ChannelConfigManager
class ChannelFragmentInitListener implements ChannelConfigManager.OnInitListener {
    ChannelFragmentInitListener(final ChannelFragment frag) {
        fragment = frag;
    }
    private final ChannelFragment fragment;

    @Override
    public void onInitialized() {
        // 从配置管理器获取频道配置
        fragment.channelConfig = ChannelConfigManager.getChannelConfig(fragment.channelId);

        // 开始加载第一页
        fragment.loadPage(1);
    }
}
