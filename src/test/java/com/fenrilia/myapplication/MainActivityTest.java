/*
 * Checks MainActivity's tab bar, more-channels popup and search button, and the HomeFragment feed
 * it shows first, including ad rows, pull-to-refresh and teardown of an old view. setUp starts
 * MainActivity afresh for every test. shown() reads whichever fragment sits in the container, so
 * tests can see which screen a tap switched to. Channel switches are awaited with
 * AppHost.idleUntil because the fragment swap may only land after the main looper runs.
 */
package com.fenrilia.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/** The main screen (tabs, more popup, search button) and the home feed inside it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        activity = AppHost.startMain();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Waits for a ChannelFragment and then checks its channelId, so a tap that opens the wrong
     * channel fails here.
     */
    private void assertChannelShown(String channelId) throws Exception {
        assertTrue(AppHost.idleUntil(() -> shown() instanceof ChannelFragment, 5000));
        assertEquals(channelId, ((ChannelFragment) shown()).channelId);
    }

    @Test
    public void tabBarShowsHomeThenTheChannelsInOrderAndATapShowsThatChannel() throws Exception {
        StringBuilder names = new StringBuilder();
        for (TextView tab : activity.tabViews) names.append(tab.getText()).append(' ');
        // Home comes first, then the ten channels in order; the trailing space comes from the join
        // loop above.
        assertEquals("首页 电影 电视剧 动漫 综艺 纪录片 体育 音乐 新闻 游戏 少儿 ", names.toString());
        assertTrue(shown() instanceof HomeFragment);

        // Tab 3 is the anime channel; after the switch, its tab takes the selected colour and the
        // home tab falls back to the normal one.
        activity.tabViews.get(3).performClick();
        assertChannelShown("anime");
        int selected = activity.getResources().getColor(R.color.popup_item_text_selected);
        assertEquals(selected, activity.tabViews.get(3).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.popup_item_text_normal), activity.tabViews.get(0).getCurrentTextColor());
    }

    @Test
    public void morePopupListsTheChannelsAndSwitchesToTheOneTapped() throws Exception {
        // The popup's content view holds the list as its first child; its 11 rows mirror the 11
        // tabs, so position 2 is the tv channel.
        activity.moreButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null, 5000));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertChannelShown("tv");
        // Choosing from the popup also records the channel in selectedChannel and dismisses the
        // popup.
        assertEquals("tv", activity.selectedChannel);
        assertFalse(popup.isShowing());
    }

    @Test
    public void searchButtonShowsWhenSearchIsEnabledAndOpensSearch() {
        // The button's visibility follows the search-enabled setting; with the start-up config it
        // is visible, and a tap starts SearchActivity.
        assertEquals(View.VISIBLE, activity.searchButton.getVisibility());
        activity.searchButton.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeFeedShowsBannerNoticeAndModulesAndAMovieTapOpensThePlayer() throws Exception {
        RecyclerView feed = activity.findViewById(R.id.moviesRecyclerView);
        // Six rows: banner, notice, then module and ad rows; screenText gathers the visible text
        // so the banner title, notice and module title can be found.
        assertEquals(6, feed.getAdapter().getItemCount());
        String text = AppHost.screenText(feed);
        assertTrue(text, text.contains("星际远航"));
        assertTrue(text, text.contains("欢迎观看，每日更新精彩内容"));
        assertTrue(text, text.contains("热门推荐"));

        // The title TextView sits inside the clickable movie item, so the click goes to its
        // parent; the player intent must carry title, type, video URL and poster URL.
        TextView title = AppHost.findText(feed, "热门影片2");
        ((View) title.getParent()).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("热门影片2", play.getStringExtra("MOVIE_TITLE"));
        assertEquals("电影", play.getStringExtra("MOVIE_TYPE"));
        assertEquals("https://www.w3schools.com/html/mov_bbb.mp4", play.getStringExtra("VIDEO_URL"));
        assertEquals("https://config.example/img/poster.png", play.getStringExtra("POSTER_URL"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void adRowsRunTheirScriptAndShowTheWholeAd() throws Exception {
        HomeFragment home = (HomeFragment) shown();
        RecyclerView feed = home.recyclerView;
        // View type 2 is a module row and 3 is the module ad row; the holders are built straight
        // from the adapter rather than found on screen.
        HomeFragment.MoviesAdapter.ModuleViewHolder module = (HomeFragment.MoviesAdapter.ModuleViewHolder) home.adapter.createViewHolder(feed, 2);
        assertEquals(module.adWebView.getLayoutParams().height, module.adContainer.getLayoutParams().height);

        // With the top ad's format set to js, binding the ad row must turn on JavaScript in its
        // WebView.
        home.adapter.topAd.setAd_format("js");
        HomeFragment.MoviesAdapter.ModuleAdViewHolder ad = (HomeFragment.MoviesAdapter.ModuleAdViewHolder) home.adapter.createViewHolder(feed, 3);
        home.adapter.bindViewHolder(ad, 3);
        assertTrue(ad.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void openingAChannelAndComingBackStopsTheOldViewsPoolAndBannerTimer() throws Exception {
        HomeFragment home = (HomeFragment) shown();
        // Keeps the first view's executor and banner timer. Nav item 1 opens the movie channel,
        // and popping the back stack gives HomeFragment a new executor; the old pool must be shut
        // down and the old timer cancelled.
        ExecutorService pool = home.executor;
        RecyclerView feed = home.recyclerView;
        Timer timer = ((HomeFragment.MoviesAdapter.BannerViewHolder) feed.findViewHolderForAdapterPosition(0)).timer;
        home.navViews.get(1).performClick();
        assertChannelShown("movie");
        activity.getSupportFragmentManager().popBackStack();
        assertTrue(AppHost.idleUntil(() -> home.executor != pool, 5000));
        assertTrue(pool.isShutdown());
        try {
            // java.util.Timer throws IllegalStateException when a task is scheduled after cancel,
            // so if this schedule succeeds, the old timer was left running.
            timer.schedule(new TimerTask() { public void run() {} }, 1000);
            throw new AssertionError("the banner timer of the old view still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled Timer takes no more tasks
        }
    }

    @Test
    public void pullToRefreshReloadsTheFeed() throws Exception {
        HomeFragment home = (HomeFragment) shown();
        // Emptying the data leaves a single row, so a return to 6 rows shows that the refresh
        // really reloaded the feed.
        home.adapter.setData(new ArrayList(), new ArrayList());
        assertEquals(1, home.adapter.getItemCount());

        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test fire onRefresh without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(home.swipeRefresh, "mListener");
        refresh.onRefresh();
        assertTrue(AppHost.idleUntil(() -> home.adapter.getItemCount() == 6, 10000));
    }

    @Test
    public void moreThanTenNavigationItemsShowTheMenuWhosePopupOpensAChannel() throws Exception {
        HomeFragment home = (HomeFragment) shown();
        // With more than ten navigation items, only ten nav views are shown and the menu icon
        // appears; its popup lists all 11 rows, and the kids row opens that channel and closes the
        // popup.
        View menu = home.getView().findViewById(R.id.menuImageView);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(10, home.navViews.size());

        menu.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout rows = popup.getContentView().findViewById(R.id.popup_menu_container);
        assertEquals(11, rows.getChildCount());
        TextView row = AppHost.findText(rows, "少儿");
        assertNotNull(row);
        row.performClick();
        assertChannelShown("kids");
        assertFalse(popup.isShowing());
    }
}
