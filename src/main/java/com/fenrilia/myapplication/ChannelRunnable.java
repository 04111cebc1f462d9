/*
 * Performs one ChannelActivity action per instance, chosen by kind: go back to MainActivity,
 * scroll the list to its start, or open a channel by key and display title through openChannel.
 * Kinds 2 to 7 each name a fixed channel, and any other value, including negatives or numbers
 * above 7, falls through to the default channel.
 */
package com.fenrilia.myapplication;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;

public final class ChannelRunnable implements Runnable {
    public final int kind;
    public final ChannelActivity channel;

    public ChannelRunnable(ChannelActivity channel, int kind) {
        this.kind = kind;
        this.channel = channel;
    }

    @Override
    public final void run() {
            switch (kind) {
                case 0: {
                    channel.startActivity(new Intent(channel, MainActivity.class));
                    // Finishing right after starting MainActivity takes this screen off the back
                    // stack, so Back does not return to it.
                    channel.finish();
                    return;
                }
                case 1:
                    // A GridLayoutManager gets scrollToPositionWithOffset(0, 0), which puts item
                    // 0's top flush with the list's start edge; other layout managers only get
                    // scrollToPosition, which just brings item 0 into view.
                    if (channel.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        ((GridLayoutManager) channel.recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                    } else {
                        channel.recyclerView.scrollToPosition(0);
                    }
                    return;
                case 2: {
                    channel.openChannel("xjp", "喜剧片");
                    return;
                }
                case 3: {
                    channel.openChannel("xyp", "悬疑片");
                    return;
                }
                case 4: {
                    channel.openChannel("science", "科幻片");
                    return;
                }
                case 5: {
                    channel.openChannel("dzp", "动作片");
                    return;
                }
                case 6: {
                    channel.openChannel("kids", "动画片");
                    return;
                }
                case 7: {
                    channel.openChannel("romance", "爱情片");
                    return;
                }
                default: {
                    channel.openChannel("drama", "剧情片");
                    return;
                }
            }

    }
}
