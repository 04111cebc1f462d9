/*
 * Shows one channel's movies in a paged two-column grid. onCreate takes the channel id and name
 * from the intent, looks up the channel config, wires the views and loads page 1. loadPage serves
 * a page from pageCache or asks ChannelRepository, whose callback passes the result to showPage.
 * showPage fills the shared movies list, caches a copy, updates the adapter's paging fields and
 * refreshes the pager bar. The prev and next buttons and the adapter's footer all go through one
 * ChannelActivityPaginationListener, and the quick search chips open another instance of this
 * screen for a fixed channel.
 */
package com.fenrilia.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class ChannelActivity extends AppCompatActivity {

    public static final int PAGE_SIZE;

    /**
     * The adapter is given this same list, so showPage refills it in place rather than replacing
     * it.
     */
    public final ArrayList<Movie> movies           = new ArrayList<>();
    public MovieAdapter          movieAdapter;
    public RecyclerView          recyclerView;
    public ChannelConfig         channelConfig;
    public String                channelId;
    public String                channelName;
    public final ChannelRepository    repository = new ChannelRepository();
    /**
     * These are 1-based. Both stay at 1 until a non-empty page is shown, and updatePaginationUI
     * reads them for the page text and the button states.
     */
    public       int                 currentPage  = 1;
    public       int                 totalPages   = 1;
    public       final Handler             mainHandler = new Handler(Looper.getMainLooper());
    /** LRU 缓存，最多保留 3 页，超出时淘汰最早访问的页 */
    public       final Map<Integer, PageResult> pageCache = new ChannelActivityPageCache(8, 0.75F, true);

    // UI Components
    public TextView        titleView;
    public TextView        emptyView;
    public LinearLayout    paginationContainer;
    public Button          btnPrevPage;
    public Button          btnNextPage;
    public TextView        pageInfoText;
    public ImageView       backButton;
    public TextView        errorText;
    public View            loadingView;
    public View            contentView;

    static { PAGE_SIZE = 0; }

    // ─────────────────────────────────────────────────────────────────────────

    /** 复制一份分页结果，防止外部修改缓存内容 */
    public static PageResult copyPageResult(PageResult src) {
        // Copies the fields and makes a new items list, but the Movie objects themselves are
        // shared. items must not be null, since ArrayList's copy constructor throws on null;
        // showPage only caches results whose items are non-empty.
        PageResult copy = new PageResult();
        copy.channelId = src.channelId;
        copy.page      = src.page;
        copy.pageSize = src.pageSize;
        copy.totalCount = src.totalCount;
        copy.items = new ArrayList<>(src.items);
        return copy;
    }

    // ── 生命周期 ──────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        channelId = getIntent().getStringExtra("channel_id");
        channelName = getIntent().getStringExtra("channel_name");
        // init gets no listener and loads in the background, so on a first launch the map may
        // still be empty here and getChannelConfig returns null; loadPage then builds a fallback
        // config.
        ChannelConfigManager.init(getApplicationContext(), null);
        channelConfig = ChannelConfigManager.getChannelConfig(channelId);
        initViews();
        loadPage(1);
    }

    // ─────────────────────────────────────────────────────────────────────────

    /** 初始化所有 View 引用 */
    private void initViews() {
        titleView           = findViewById(R.id.channelTitle);
        emptyView           = findViewById(R.id.emptyView);
        recyclerView        = findViewById(R.id.channelMovieList);
        paginationContainer = findViewById(R.id.paginationContainer);
        btnPrevPage         = findViewById(R.id.btnPrevPage);
        btnNextPage         = findViewById(R.id.btnNextPage);
        pageInfoText        = findViewById(R.id.pageInfoText);
        backButton          = findViewById(R.id.navbar_back_button);
        // These are aliases, not separate views: showing or hiding errorText or contentView
        // changes emptyView or recyclerView.
        errorText           = emptyView;
        contentView         = recyclerView;

        // Debug: check if all views are found
        System.out.println("ChannelActivity initViews: btnNextPage = " + btnNextPage + ", btnPrevPage = " + btnPrevPage);

        if (channelName != null && titleView != null) {
            titleView.setText(channelName);
        }
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }

        // The adapter's footer and this screen's own 上一页 / 下一页 buttons share one pager.
        ChannelActivityPaginationListener pager = new ChannelActivityPaginationListener(this);
        // bindClickAction skips ids that are not in the layout, so these buttons are optional.
        bindClickAction(R.id.btnPrevPage, pager::onPreviousPage);
        bindClickAction(R.id.btnNextPage, pager::onNextPage);
        if (recyclerView != null) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
            // Movie taps go to MovieClickCallback. The adapter and its pager are set up only when
            // the list view exists, and showPage relies on movieAdapter being set.
            movieAdapter = new MovieAdapter(movies, new MovieClickCallback(this, 0));
            movieAdapter.paginationListener = pager;
            recyclerView.setAdapter(movieAdapter);
        }

        // 加载首页横幅
        LinearLayout bannerContainer = findViewById(R.id.homeBanner);
        TextView bannerInfo = findViewById(R.id.bannerInfo);
        DataManager.fetchHomeData(getApplicationContext(),
                new ChannelBannerCallback(new ChannelBannerViews(this, bannerInfo, bannerContainer)));

        // 快速搜索按钮
        bindClickAction(R.id.quickSearchChip1, () -> openChannel("tiai", "梯爱"));
        bindClickAction(R.id.quickSearchChip2, () -> openChannel("dbrgz", "丁丁日更"));
        bindClickAction(R.id.quickSearchChip3, () -> openChannel("cmjz", "橙猫禁止"));
        bindClickAction(R.id.quickSearchChip4, () -> openChannel("mrfjj", "每日分节机"));
        bindClickAction(R.id.quickSearchChip5, () -> openChannel("xaach", "小安爱吃"));
        bindClickAction(R.id.quickSearchChip6, () -> openChannel("lmdc", "轮没胆"));
        bindClickAction(R.id.quickSearchChip7, () -> openChannel("wogery", "我给儿用"));
        bindClickAction(R.id.quickSearchChip8, () -> openChannel("drrd", "蛋蛋仨弟"));
    }

    /**
     * Starts a new ChannelActivity on top of this one with the given extras, so each chip tap adds
     * a screen that back returns from.
     */
    public final void openChannel(String id, String name) {
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtra("channel_id", id);
        intent.putExtra("channel_name", name);
        startActivity(intent);
    }

    /**
     * A view that is not in the layout is ignored; the lambda adapts the Runnable to a click
     * listener.
     */
    public final void bindClickAction(int viewId, Runnable action) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(v -> action.run());
        }
    }

    /** 显示指定页数据，更新 RecyclerView 和分页控件 */
    public final void showPage(PageResult result) {
        // An empty or null page shows the empty view but leaves currentPage, totalPages and the
        // cache unchanged, so the pager text still reflects the last page shown.
        if (result.items == null || result.items.isEmpty()) {
            movies.clear();
            movieAdapter.notifyDataSetChanged();
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
            updatePaginationUI();
            return;
        }

        // The page number comes from the result rather than the request, so the pager follows what
        // the repository returned.
        currentPage = result.page;
        // 根据总条数和每页条数计算总页数
        // E.g. 45 items at 20 per page gives ceil(2.25) = 3. A total of 0 gives 0, raised to 1
        // below. A page size of 0 gives Integer.MAX_VALUE when the total is above 0.
        totalPages  = (int) Math.ceil((double) result.totalCount / result.pageSize);
        totalPages  = Math.max(1, totalPages);

        // 写入缓存
        // A copy is cached, so later changes to result.items do not reach the cache.
        pageCache.put(result.page, copyPageResult(result));

        movies.clear();
        movies.addAll(result.items);
        // 更新适配器的数据和分页信息
        movieAdapter.items = movies;
        movieAdapter.notifyDataSetChanged();
        movieAdapter.currentPage = currentPage;
        movieAdapter.totalPages = totalPages;
        // The footer appears only when there is more than one page; e.g. 45 items at 20 per page
        // gives 3 pages and a footer.
        movieAdapter.hasFooter = totalPages > 1;
        movieAdapter.notifyDataSetChanged();

        if (emptyView != null) emptyView.setVisibility(View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            // 立即滚动到顶部
            recyclerView.scrollToPosition(0);
            // 再次滚动到顶部
            recyclerView.post(() -> {
                // The posted scroll runs after the pending layout of the new items, so the grid
                // still ends at the top even if the first scroll was applied before the refresh.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
            });
        }

        updatePaginationUI();
    }

    /** 加载指定页，先查内存缓存，未命中则后台读取 */
    public final void loadPage(int page) {
        // 初始化 channelConfig（保证非空）
        if (channelConfig == null) {
            channelConfig  = new ChannelConfig();
            channelConfig.id  = channelId;
            channelConfig.name = channelName;
            channelConfig.apiEndpoint = "file:///android_asset/" + channelId + "_movies.json";
        }

        // ── 缓存命中：直接展示，无需 IO ──
        PageResult cached = pageCache.get(page);
        if (cached != null) {
            // Hands showPage its own copy, and showPage then stores a fresh copy back under the
            // same page number.
            showPage(copyPageResult(cached));
            return;
        }

        // ── 缓存未命中：后台线程加载 ──
        // The page number is not checked against totalPages here. The result comes back through
        // ChannelActivityPageCallback on the main thread.
        repository.getPage(channelConfig, getApplicationContext(), page, new ChannelActivityPageCallback(this, page));
    }

    /** 更新分页控件（按钮、页码文字） */
    public final void updatePaginationUI() {
        System.out.println("updatePaginationUI called, paginationContainer: " + paginationContainer);
        // 即使只有一页也显示分页控件，以便显示页码信息
        if (paginationContainer != null && pageInfoText != null && btnPrevPage != null && btnNextPage != null) {
            paginationContainer.setVisibility(View.VISIBLE);
            String pageStr = "第 " + currentPage + " 页 / 共 " + totalPages + " 页";
            pageInfoText.setText(pageStr);
            // Prev works only above page 1 and next only below totalPages, e.g. page 3 of 3
            // enables prev and disables next; the alpha lines below dim disabled buttons to half.
            btnPrevPage.setEnabled(currentPage > 1);
            btnNextPage.setEnabled(currentPage < totalPages);
            // 更新按钮透明度
            btnPrevPage.setAlpha(currentPage > 1 ? 1.0f : 0.5f);
            btnNextPage.setAlpha(currentPage < totalPages ? 1.0f : 0.5f);
            System.out.println("updatePaginationUI: page " + currentPage + "/" + totalPages + ", prev enabled: " + (currentPage > 1) + ", next enabled: " + (currentPage < totalPages));
        } else {
            System.out.println("updatePaginationUI: some views are null");
        }
    }
}
