/*
 * Drives a channel's paged list through ChannelFragment inside MainActivity and through
 * ChannelActivity, and also SearchActivity's keyword search, all under Robolectric. Each test
 * opens a screen and then polls with AppHost.idleUntil until the asynchronous load reaches the
 * fields it checks, such as items, currentPage, totalPages, movies or results. Paging is checked
 * on the movie channel, which the assertions expect to hold 25 items: page 1 has 20, and page 2
 * has the remaining 5, starting at the 21st title. Footer buttons are reached by scrolling the
 * list to its last adapter position before clicking.
 */
package com.fenrilia.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel's pages, in the main screen's ChannelFragment and in ChannelActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called first in every test, before any screen is built, so each test starts from what
        // AppHost.newProcess sets up and does not depend on test order; one test below adds to the
        // static ChannelConfigManager.channelMap.
        AppHost.newProcess();
    }

    /**
     * Asks MainActivity to switch to the channel with this id, then waits up to 5 s for the
     * container to hold a ChannelFragment, because the swap may only land after the main looper
     * runs; returns that fragment so tests can read its fields.
     */
    private ChannelFragment showChannel(MainActivity activity, String id) throws Exception {
        MainActivity.showChannel(activity, id);
        assertTrue(AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChannelFragment, 5000));
        return (ChannelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Scrolls the footer of the page into view and taps its button. */
    private static void tapFooter(RecyclerView list, int buttonId) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle(); // runs showPage's posted scroll to the top first
        // The last adapter position is the footer row; on the movie channel's first page that is
        // position 20 (20 items, then the footer).
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The footer's view exists only after layout binds it, so the test waits for the button
        // before clicking it.
        assertTrue(AppHost.idleUntil(() -> list.findViewById(buttonId) != null, 5000));
        list.findViewById(buttonId).performClick();
    }

    @Test
    public void fragmentPagesAnAssetChannelTwentyAtATime() throws Exception {
        ChannelFragment page = showChannel(AppHost.startMain(), "movie");
        // 25 items at 20 a page give 2 pages, and the adapter count is 21 because the footer is
        // one extra row after the 20 items.
        assertTrue(AppHost.idleUntil(() -> page.items.size() == 20, 10000));
        assertEquals(2, page.totalPages);
        assertEquals(21, page.adapter.getItemCount());

        tapFooter(page.recyclerView, R.id.nextButton);
        // Page 2 holds items 21 to 25, so its first title ends in 21 and it has 5 rows.
        assertTrue(AppHost.idleUntil(() -> page.currentPage == 2, 10000));
        assertEquals("电影21", page.items.get(0).getTitle());
        assertEquals(5, page.items.size());

        // The previous button reloads page 1, whose first title ends in 1.
        tapFooter(page.recyclerView, R.id.prevButton);
        assertTrue(AppHost.idleUntil(() -> page.currentPage == 1, 10000));
        assertEquals("电影1", page.items.get(0).getTitle());
    }

    @Test
    public void fragmentLoadsAChannelServedOverHttpByTheStandIn() throws Exception {
        // The variety channel is expected to have 2 items, which fit on a single page.
        ChannelFragment page = showChannel(AppHost.startMain(), "variety");
        assertTrue(AppHost.idleUntil(() -> page.items.size() == 2, 10000));
        assertEquals("综艺1", page.items.get(0).getTitle());
        assertEquals(1, page.totalPages);
    }

    @Test
    public void fragmentShowsAnErrorForAChannelWithNoConfig() throws Exception {
        // No config exists for this id, so instead of loading, the fragment shows the config error
        // text and hides the list.
        ChannelFragment page = showChannel(AppHost.startMain(), "nosuch");
        assertTrue(AppHost.idleUntil(() -> page.messageTextView.getVisibility() == View.VISIBLE, 5000));
        assertEquals("无法获取频道配置", page.messageTextView.getText().toString());
        assertEquals(View.GONE, page.recyclerView.getVisibility());
    }

    @Test
    public void fragmentSaysSoWhenTheFirstPageIsEmpty() throws Exception {
        MainActivity main = AppHost.startMain();
        // The config is put straight into the static channelMap before showChannel runs, because
        // the fragment looks the id up when it is shown.
        ChannelConfig empty = new ChannelConfig();
        empty.id = "empty";
        empty.apiEndpoint = "file:///android_asset/channels.json"; // no items in it
        ChannelConfigManager.channelMap.put("empty", empty);
        ChannelFragment page = showChannel(main, "empty");
        // A body without items parses to one empty page (see RulesTest), so the fragment shows its
        // empty-page message and the loading view is gone rather than left showing.
        assertTrue(AppHost.idleUntil(() -> page.messageTextView.getVisibility() == View.VISIBLE, 5000));
        assertEquals("暂无内容", page.messageTextView.getText().toString());
        assertEquals(View.GONE, page.loadingView.getVisibility());
    }

    private ChannelActivity openChannelActivity(Intent intent) throws Exception {
        // setup drives ChannelActivity through create, start, resume and visible; the wait then
        // lasts until the first page has filled movies.
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        assertTrue(AppHost.idleUntil(() -> !activity.movies.isEmpty(), 10000));
        return activity;
    }

    @Test
    public void channelScreenPagesPlaysOpensQuickChipsAndGoesBack() throws Exception {
        // Config loading is started and awaited before ChannelActivity opens, so the movie
        // channel's config is there when the screen first loads.
        ChannelConfigManager.init(app, null);
        assertTrue(AppHost.idleUntil(() -> !ChannelConfigManager.initializing, 10000));
        ChannelActivity channel = openChannelActivity(new Intent(app, ChannelActivity.class)
                .putExtra("channel_id", "movie").putExtra("channel_name", "电影"));
        assertEquals("电影", channel.titleView.getText().toString());
        assertEquals(20, channel.movies.size());
        // 25 movie items give page 1 of 2 in the page info text.
        assertEquals("第 1 页 / 共 2 页", channel.pageInfoText.getText().toString());

        channel.btnNextPage.performClick();
        assertTrue(AppHost.idleUntil(() -> channel.currentPage == 2, 10000));
        assertEquals("第 2 页 / 共 2 页", channel.pageInfoText.getText().toString());
        assertEquals("电影21", channel.movies.get(0).getTitle());
        channel.btnPrevPage.performClick();
        assertTrue(AppHost.idleUntil(() -> channel.currentPage == 1, 10000));
        assertEquals("第 1 页 / 共 2 页", channel.pageInfoText.getText().toString());
        assertEquals("电影1", channel.movies.get(0).getTitle());

        // The footer's next button must page exactly like the header's btnNextPage, which is
        // checked above.
        tapFooter(channel.recyclerView, R.id.nextButton);
        assertTrue(AppHost.idleUntil(() -> channel.currentPage == 2, 10000));
        assertEquals("电影21", channel.movies.get(0).getTitle());

        // After scrolling back to the top, row 0 is the first movie of page 2, so tapping it
        // starts PlayerActivity with that title.
        channel.recyclerView.scrollToPosition(0);
        assertTrue(AppHost.idleUntil(() -> channel.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000));
        channel.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(channel).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("电影21", play.getStringExtra("MOVIE_TITLE"));

        // The first quick chip starts another ChannelActivity for the tiai channel; that intent is
        // then opened as its own activity to check that it loads.
        channel.findViewById(R.id.quickSearchChip1).performClick();
        Intent chip = shadowOf(channel).getNextStartedActivity();
        assertEquals("tiai", chip.getStringExtra("channel_id"));
        ChannelActivity chipChannel = openChannelActivity(chip);
        assertEquals("梯爱 第1", chipChannel.movies.get(0).getTitle());

        // The back button finishes this activity.
        channel.backButton.performClick();
        assertTrue(channel.isFinishing());
    }

    @Test
    public void searchShowsTheStandInIndexMatchesAndATapPlays() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Waiting for SearchDataManager.index to fill before searching keeps the search from
        // running against an empty index.
        assertTrue(AppHost.idleUntil(() -> !SearchDataManager.index.isEmpty(), 10000));

        search.searchInput.setText("动漫");
        // Sending IME_ACTION_SEARCH to the input triggers the search the same way the keyboard's
        // search key would.
        search.searchInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Four index entries match the keyword; the first result is a Movie, and tapping it starts
        // the player with its title and video URL.
        assertTrue(AppHost.idleUntil(() -> search.results.size() == 4, 10000));
        assertEquals("动漫1", ((Movie) search.results.get(0)).getTitle());

        assertTrue(AppHost.idleUntil(() -> search.resultsView.findViewHolderForAdapterPosition(0) != null, 5000));
        search.resultsView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals("动漫1", play.getStringExtra("MOVIE_TITLE"));
        assertEquals("https://www.w3schools.com/html/mov_bbb.mp4", play.getStringExtra("VIDEO_URL"));
    }

    @Test
    public void searchAsksForAKeywordAndSaysWhenNothingMatches() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> !SearchDataManager.index.isEmpty(), 10000));
        // Whitespace-only input counts as empty, so the prompt toast appears at once, with no
        // idling.
        search.searchInput.setText("  ");
        search.searchInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A keyword with no match ends with the not-found toast and an empty results list once the
        // search completes.
        search.searchInput.setText("没有这部片");
        search.searchInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.idleUntil(() -> "未找到相关内容".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(search.results.isEmpty());
    }
}
