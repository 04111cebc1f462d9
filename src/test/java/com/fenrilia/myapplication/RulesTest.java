/*
 * Checks the rules under the app's screens: page parsing and clamping, load errors, the page
 * caches, version comparison, JSON extraction, the sources of home data and its session cache,
 * channel config lookup, home and movie adapter rows, the font crash filter and analytics
 * counting. Most tests call static methods and fields directly and build their inputs with the
 * channel, pageBody and module helpers. Several of these members are static and get rewritten here
 * (channelMap, sessionId, cachedHomeData, AnalyticsManager.instance), so each test starts with
 * AppHost.newProcess.
 */
package com.fenrilia.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules and error paths that the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.newProcess();
    }

    /**
     * Builds a minimal config with only id and apiEndpoint, which is all that parsePage and
     * loadPageFromNetwork receive in these tests.
     */
    private static ChannelConfig channel(String id, String endpoint) {
        ChannelConfig config = new ChannelConfig();
        config.id = id;
        config.apiEndpoint = endpoint;
        return config;
    }

    /**
     * Builds a body with totalCount and the items m1 to m-count; for a count of 3 it holds ids m1,
     * m2 and m3.
     */
    private static String pageBody(int count) {
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= count; i++) items.append(i > 1 ? "," : "").append("{\"id\":\"m").append(i).append("\"}");
        return "{\"totalCount\":" + count + ",\"items\":[" + items + "]}";
    }

    @Test
    public void parsePageCutsTheRequestedPageAndClampsItsNumber() {
        // 45 items at 20 a page make 3 pages; page 2 starts at item 21 (index 20), so its first id
        // is m21.
        String body = pageBody(45);
        PageResult second = ChannelRepository.parsePage(body, channel("c", null), 2, 20);
        assertEquals("c", second.channelId);
        assertEquals(3, second.totalPages);
        assertEquals(20, second.items.size());
        assertEquals("m21", second.items.get(0).getId());

        // Out-of-range pages are clamped: 9 becomes the last page, 3, which holds the remaining 45
        // − 40 = 5 items, and 0 becomes 1.
        PageResult beyond = ChannelRepository.parsePage(body, channel("c", null), 9, 20);
        assertEquals(3, beyond.page);
        assertEquals(5, beyond.items.size());
        assertEquals(1, ChannelRepository.parsePage(body, channel("c", null), 0, 20).page);
    }

    @Test
    public void parsePageTurnsEmptyOrMalformedBodiesIntoOneEmptyPage() {
        // Empty text, a body with no items, an empty items list despite totalCount 3, and
        // malformed JSON all give page 1 of 1 with totalCount 0 and no items, although page 4 was
        // asked for.
        for (String body : Arrays.asList("", "{}", "{\"totalCount\":3,\"items\":[]}", "not json {")) {
            PageResult result = ChannelRepository.parsePage(body, channel("c", null), 4, 20);
            assertEquals(body, 1, result.page);
            assertEquals(body, 1, result.totalPages);
            assertEquals(body, 0, result.totalCount);
            assertTrue(body, result.items.isEmpty());
        }
    }

    @Test
    public void loadPageReportsMissingAssetsHttpErrorsAndMissingEndpoints() throws Exception {
        try {
            // The failures differ by type and message: a missing asset gives an IOException naming
            // the file, an HTTP error gives an IOException with the status and URL, and a null
            // endpoint gives an IllegalArgumentException.
            ChannelRepository.loadPageFromNetwork(channel("x", "file:///android_asset/nothing.json"), app, 1);
            fail();
        } catch (IOException e) {
            assertEquals("无法加载本地文件: nothing.json", e.getMessage());
        }
        try {
            ChannelRepository.loadPageFromNetwork(channel("x", "https://api.example.com/nothing"), app, 1);
            fail();
        } catch (IOException e) {
            assertEquals("HTTP 404, URL: https://api.example.com/nothing", e.getMessage());
        }
        try {
            ChannelRepository.loadPageFromNetwork(channel("x", null), app, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("频道配置或 apiEndpoint 为空", e.getMessage());
        }
    }

    @Test
    public void pageCachesKeepTheThreePagesUsedLast() {
        // Both caches use access order. Putting 1, 2 and 3, then reading 1, gives the order 2, 3,
        // 1; putting 4 then evicts 2, the least recently used, leaving 3, 1, 4 and never more than
        // three pages.
        List<Map<Integer, PageResult>> caches = Arrays.asList(new ChannelActivityPageCache(8, 0.75f, true), new ChannelFragmentPageCache(8, 0.75f, true));
        for (Map<Integer, PageResult> cache : caches) {
            cache.put(1, new PageResult());
            cache.put(2, new PageResult());
            cache.put(3, new PageResult());
            cache.get(1);
            cache.put(4, new PageResult());
            assertEquals(Arrays.asList(3, 1, 4), new ArrayList<>(cache.keySet()));
        }
    }

    @Test
    public void aVersionIsNewerByItsNumbersPartByPart() {
        // Versions compare numerically part by part: 1.10 beats 1.9 because 10 > 9. A missing part
        // counts as 0, so 1.10 equals 1.10.0 and is not newer. A null on either side is never
        // newer. A leading v and a -beta suffix are ignored, so v2.0-beta is newer than 1.5 but
        // not newer than 2.0.
        VersionManager.VersionCheckResult result = new VersionManager.VersionCheckResult();
        result.setLatestVersion("1.10");
        assertTrue(result.isNewerThan("1.9"));
        assertTrue(result.isNewerThan("1.9.9"));
        assertFalse(result.isNewerThan("1.10.0"));
        assertFalse(result.isNewerThan("1.11"));
        assertFalse(result.isNewerThan(null));
        result.setLatestVersion("v2.0-beta");
        assertTrue(result.isNewerThan("1.5"));
        assertFalse(result.isNewerThan("2.0"));
        result.setLatestVersion(null);
        assertFalse(result.isNewerThan("1.0"));
    }

    @Test
    public void extractJsonBodyStripsWhatSurroundsTheJson() {
        // The expected results keep only the JSON between its outer brackets, dropping whitespace,
        // a callback wrapper or surrounding words; text with no brackets comes back unchanged, and
        // null stays null.
        assertEquals("{\"a\":1}", DataManager.extractJsonBody("  {\"a\":1}\n"));
        assertEquals("{\"a\":[1]}", DataManager.extractJsonBody("callback({\"a\":[1]});"));
        assertEquals("[1,2]", DataManager.extractJsonBody("data: [1,2] end"));
        assertEquals("no json here", DataManager.extractJsonBody("no json here"));
        assertNull(DataManager.extractJsonBody(null));
    }

    /**
     * A one-slot array, so that the callback from keep() can store the data it receives.
     */
    private static HomeData[] loaded = new HomeData[1];

    /**
     * Clears the slot, then returns a callback that stores the data on success and fails the test
     * on error.
     */
    private static DataManager.HomeDataCallback keep() {
        loaded[0] = null;
        return new DataManager.HomeDataCallback() {
            @Override public void onSuccess(HomeData homeData) { loaded[0] = homeData; }
            @Override public void onError(String error) { fail(error); }
        };
    }

    @Test
    public void homeDataComesFromTheNetworkWhenItIsUpAndFromTheAssetsWhenItIsNot() throws Exception {
        // With no validated network, the home data comes from the assets, and the callback has
        // already run by the time fetchHomeData returns.
        DataManager.fetchHomeData(app, keep());
        assertEquals("欢迎观看，每日更新精彩内容", loaded[0].getNotification_bar().getText());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Giving the active network INTERNET and VALIDATED sends the fetch online; that path
        // finishes later, so the test waits, then expects the online notice and the same object
        // kept in cachedHomeData.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        DataManager.fetchHomeData(app, keep());
        assertTrue(AppHost.idleUntil(() -> loaded[0] != null, 10000));
        assertEquals("在线公告：今日上新三部影片", loaded[0].getNotification_bar().getText());
        assertSame(loaded[0], DataManager.cachedHomeData);
    }

    @Test
    public void cachedHomeDataServesOnlyItsOwnSessionForHalfAnHour() {
        // A save under session s1 is served from memory first; once memory is cleared, it is read
        // back from the data_cache prefs.
        HomeData data = new HomeData();
        DataManager.sessionId = "s1";
        DataManager.saveHomeData(app, data);
        assertSame(data, DataManager.readCachedHomeData(app));

        DataManager.cachedHomeData = null;
        assertTrue(DataManager.readCachedHomeData(app) != null);
        SharedPreferences prefs = app.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
        DataManager.cachedHomeData = null;
        // Backdating cache_timestamp by 31 minutes puts the entry past the 30-minute limit, so
        // nothing is served.
        prefs.edit().putLong("cache_timestamp", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        assertNull(DataManager.readCachedHomeData(app));

        // A fresh save is still refused once sessionId changes, because the cache only serves the
        // session that wrote it.
        DataManager.saveHomeData(app, data);
        DataManager.sessionId = "s2";
        assertNull(DataManager.readCachedHomeData(app));
    }

    @Test
    public void channelConfigIsFoundByItsTrimmedLowerCaseIdThenByTheRawId() {
        ChannelConfig movie = channel("movie", null);
        ChannelConfig mixed = channel("MiXed", null);
        // Replaces the static map outright. Lookup first trims and lower-cases, so " MOVIE " finds
        // movie, and then falls back to the raw id, so MiXed is still found; unknown and null ids
        // give null.
        ChannelConfigManager.channelMap = new HashMap<>();
        ChannelConfigManager.channelMap.put("movie", movie);
        ChannelConfigManager.channelMap.put("MiXed", mixed);
        assertSame(movie, ChannelConfigManager.getChannelConfig(" MOVIE "));
        assertSame(mixed, ChannelConfigManager.getChannelConfig("MiXed"));
        assertNull(ChannelConfigManager.getChannelConfig("other"));
        assertNull(ChannelConfigManager.getChannelConfig(null));
    }

    private static HomeData.RecommendedModule module() {
        HomeData.RecommendedModule module = new HomeData.RecommendedModule();
        module.setMovies(new ArrayList<>());
        return module;
    }

    @Test
    public void homeRowsAreBannerNoticeFirstModuleAdThenTheOtherModules() {
        // Built without a RecyclerView so that row types can be read directly; context, notice and
        // top ad are set by hand.
        HomeFragment.MoviesAdapter adapter = new HomeFragment.MoviesAdapter();
        adapter.context = app;
        adapter.notificationBar = new HomeData.NotificationBar();
        adapter.notificationBar.setText("公告");
        adapter.topAd = new HomeData.AdData();
        // One banner movie, a notice and three modules give 6 rows: the banner (0), the notice
        // (1), the first module (2), the ad right after it (3), then the other two modules.
        adapter.setData(Arrays.asList(new Movie()), Arrays.asList(module(), module(), module()));
        assertEquals(6, adapter.getItemCount());
        int[] types = new int[6];
        for (int i = 0; i < 6; i++) types[i] = adapter.getItemViewType(i);
        assertEquals("[0, 1, 2, 3, 2, 2]", Arrays.toString(types));

        // With no movies and empty notice text, the banner and notice rows are dropped, and with a
        // single module no ad row is added, leaving one module row.
        adapter.notificationBar.setText("");
        adapter.setData(new ArrayList(), Arrays.asList(module()));
        assertEquals(1, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(0));
    }

    @Test
    public void movieAdapterAddsOneFooterRowAndKeepsIdsStable() {
        Movie named = new Movie("a", "A", "", null, "");
        Movie untitled = new Movie();
        untitled.setTitle("only a title");
        MovieAdapter adapter = new MovieAdapter(new ArrayList<>(Arrays.asList(named, untitled)), null);
        assertEquals(2, adapter.getItemCount());
        // hasFooter adds one row of type 1 after the items, with id Long.MAX_VALUE. An item's id
        // is the hash of its id, or of its title when it has no id, so ids stay stable across
        // rebinds.
        adapter.hasFooter = true;
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(Long.MAX_VALUE, adapter.getItemId(2));
        assertEquals("a".hashCode(), adapter.getItemId(0));
        assertEquals("only a title".hashCode(), adapter.getItemId(1));
    }

    @Test
    public void uncaughtFontRuntimeExceptionsAreDroppedAndOthersPassOn() {
        List<Throwable> passed = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is swapped for one that records what reaches it, and is restored in
        // finally so that later tests keep the real one.
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
            ((MyApplication) app).onCreate();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(new Thread(), new RuntimeException("Font asset missing"));
            assertTrue(passed.isEmpty());
            IllegalStateException other = new IllegalStateException("other");
            handler.uncaughtException(Thread.currentThread(), other);
            Error fontError = new Error("Font");
            handler.uncaughtException(Thread.currentThread(), fontError);
            assertEquals(Arrays.asList(other, fontError), passed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void analyticsCountsEachStartAndAddsAPageDurationWhenItPauses() throws Exception {
        // Each MainActivity start bumps app_start_count in analytics_prefs, and pausing adds the
        // wall-clock time spent on the page to page_duration_MainActivity, so a 300 ms sleep must
        // show at least 300.
        SharedPreferences prefs = app.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, prefs.getInt("app_start_count", 0));
        Thread.sleep(300); // the page time is wall-clock time
        main.pause();
        assertTrue(prefs.getLong("page_duration_MainActivity", 0) >= 300);

        // The singleton is cleared before a second launch, and the stored start count must then
        // reach 2 in the same prefs.
        AnalyticsManager.instance = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, prefs.getInt("app_start_count", 0));
    }
}
