/*
 * Shows one channel's movies as a two-column grid, one page at a time, with a pagination footer,
 * pull-to-refresh, and loading, error and empty states. onCreateView wires the views and adapter,
 * then hands control to ChannelConfigManager.init with a listener holding this fragment. loadPage
 * needs channelConfig to be set first; otherwise it reports an error. It serves a page from
 * pageCache when it can, and otherwise fetches it on a new thread through ChannelRepository and
 * passes the outcome to a ChannelFragmentPageCallback. showPage records currentPage and
 * totalPages, caches a copy and refreshes the adapter, while showContent, showError and
 * showLoading switch which views are visible and keep the adapter's footer in step.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChannelFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_CHANNEL_ID = "channel_id";
    private static final String ARG_CHANNEL_NAME = "channel_name";
    public TextView titleTextView;
    public TextView messageTextView;

    public String channelId;
    public String channelName;
    public MovieAdapter adapter;
    /**
     * The adapter is built over this same list instance, so whenever showPage swaps in a new list
     * it must also assign it to adapter.items, or clears in loadPage would no longer reach the
     * grid.
     */
    public ArrayList<Movie> items = new ArrayList<>();
    /**
     * Nothing in this class assigns it; loadPage refuses to run while it is null.
     */
    public ChannelConfig channelConfig;
    
    // 本地分页管理相关变量，直接在Fragment中实现
    public final ChannelRepository repository = new ChannelRepository();
    /**
     * Only showPage changes these, and only for a non-empty result; with totalPages starting at 1
     * the footer stays hidden until a result reports more pages.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    /**
     * This map is access-ordered, so both get() and put() make a page the most recent.
     * ChannelFragmentPageCache evicts the least recently used page once more than 3 are held.
     */
    public final Map<Integer, PageResult> pageCache = new ChannelFragmentPageCache(8, 0.75f, true);
    /**
     * Bound to the main thread's looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecyclerView recyclerView;
    public LinearLayout loadingView;
    public SwipeRefreshLayout refreshLayout;

    // 复制PageResult，items使用新的列表
    public static PageResult copyResult(PageResult source) {
        PageResult copy = new PageResult();
        copy.channelId = source.channelId;
        copy.page = source.page;
        copy.pageSize = source.pageSize;
        copy.totalCount = source.totalCount;
        // 创建新的items引用
        copy.items = new ArrayList<>(source.items);
        return copy;
    }

    public ChannelFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments travel in a Bundle so they survive the system recreating the fragment through the
     * empty constructor.
     */
    public static ChannelFragment newInstance(String channelId, String channelName) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_ID, channelId);
        args.putString(ARG_CHANNEL_NAME, channelName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channelId = getArguments().getString(ARG_CHANNEL_ID);
            channelName = getArguments().getString(ARG_CHANNEL_NAME);
        }
        
        // 首页（channelId = "all"）特殊处理
        if (channelId != null && "all".equals(channelId)) {
            // commit() only schedules the replacement; it does not stop the rest of this
            // fragment's setup from running.
            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // 替换当前Fragment为HomeFragment
                transaction.replace(R.id.fragment_container, new HomeFragment());
                transaction.commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_channel_page, container, false);
        
        // 获取视图组件
        titleTextView = v.findViewById(R.id.channelTitle);
        messageTextView = v.findViewById(R.id.messageText);
        recyclerView = v.findViewById(R.id.recyclerView);
        loadingView = v.findViewById(R.id.loadingView);
        refreshLayout = v.findViewById(R.id.refreshLayout);

        // 设置标题
        if (channelName != null && titleTextView != null) {
            titleTextView.setText(channelName);
        }
        
        // 设置下拉刷新
        if (refreshLayout != null && getContext() != null) {
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.blue_500));
            refreshLayout.setOnRefreshListener(new ChannelFragmentRefreshListener(this));
        }
        
        if (recyclerView != null) {
            // 创建MovieAdapter时直接传入callback
            adapter = new MovieAdapter(items, new MovieClickCallback(this, 1));
            // 设置分页点击监听器
            adapter.paginationListener = new ChannelFragmentPaginationListener(this);
            // 设置GridLayoutManager来支持2列视频布局
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            
            // 设置SpanSizeLookup，让分页控件占满整行
            layoutManager.setSpanSizeLookup(new ChannelFragmentSpanSizeLookup(this));
            
            recyclerView.setLayoutManager(layoutManager);
            // 添加间距装饰
            recyclerView.addItemDecoration(new GridSpacingItemDecoration());
            recyclerView.setAdapter(adapter);
        }

        Map<String, String> args = new HashMap<>();
        args.put("channel_id", channelId);
        args.put("channel_name", channelName);
        args.toString();

        // 检查channelId是否有效
        if (channelId == null) {
            showContent();
            showError("无法获取频道ID");
            return v;
        }

        // 获取Context
        Context context = getContext();
        if (context == null) {
            showContent();
            showError("无法获取上下文");
            return v;
        }

        // 显示加载状态
        showLoading();

        // 初始化ChannelConfigManager
        ChannelConfigManager.init(context.getApplicationContext(), new ChannelFragmentInitListener(this));

        // The loading view stays up until the listener given to ChannelConfigManager.init reacts;
        // this method itself never starts a page load.
        return v;
    }
    

    
    /**
     * 加载指定页的数据
     * @param page 要加载的页码
     */
    public void loadPage(int page) {
        
        // 首先检查页码是否有效
        if (page < 1) {
            // Pages are 1-based; zero or negative numbers go to the error view instead of being
            // loaded.
            showContent();
            showError("页码错误: " + page);
            return;
        }
        
        // 然后检查配置是否有效
        if (channelConfig == null) {
            // Without a config there is no endpoint to read, which is what happens if loadPage
            // runs before channelConfig is assigned.
            showContent();
            showError("无法获取频道配置");
            return;
        }
        
        // 根据page参数直接设置视图状态
        if (page == 1) {
            // 第一页：清空现有数据并显示加载状态
            items.clear();
            // Page 1 (the first load or a pull-to-refresh) empties the grid and hides it behind
            // the full-screen loader.
            adapter.notifyDataSetChanged();
            showLoading(); // 简单的显示加载指示器
        } else if (adapter != null) {
            // 非第一页：设置adapter的loading状态
            adapter.loading = true;
            // Other pages keep the current items on screen and only mark the adapter as loading;
            // this method clears that flag only on the cache hit below.
            adapter.notifyDataSetChanged();
        }
        
        // 检查是否有缓存
        PageResult cached = pageCache.get(page);
        // A hit is served synchronously. A fresh copy goes to showPage so the cached entry's list
        // is never the one the adapter holds, and the refresh spinner is stopped here because no
        // callback will follow.
        if (cached != null) {
            if (adapter != null) {
                adapter.loading = false;
                adapter.notifyDataSetChanged();
            }
            showPage(copyResult(cached));
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        
        // 没有缓存，在后台线程中加载数据
        ChannelConfig config = channelConfig;
        Context context = requireContext();
        ChannelRepository.PageCallback callback = new ChannelFragmentPageCallback(this);
        // The callback runs on this worker thread, not the main thread. An exception from loading,
        // parsing or from onSuccess itself is caught and passed to onError.
        new Thread(() -> {
            try {
                callback.onSuccess(ChannelRepository.loadPageFromNetwork(config, context, page));
            } catch (Exception e) {
                callback.onError(e);
            }
        }).start();
    }

    /**
     * Besides swapping the loader for the grid, this pushes currentPage and totalPages into the
     * adapter, which shows its footer only when there is more than one page.
     */
    public void showContent() {
        // 隐藏加载状态
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // 显示recyclerView
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        
        // 确保分页控件正确显示（显示实际的总页数）
        if (adapter != null) {
            // 设置新的页码信息
            adapter.currentPage = currentPage;
            adapter.totalPages = totalPages;
            adapter.hasFooter = totalPages > 1;
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 显示错误信息
     * @param errorMessage 错误信息
     */
    public void showError(String errorMessage) {
        // 隐藏加载状态
        showContent();
        
        // 显示错误信息文本
        if (messageTextView != null) {
            messageTextView.setText(errorMessage);
            messageTextView.setVisibility(View.VISIBLE);
        }
        
        // 隐藏recyclerView
        if (recyclerView != null) {
            // showContent made the grid visible a moment earlier; it is hidden again so only the
            // message shows.
            recyclerView.setVisibility(View.GONE);
        }
        
        // 确保分页控件隐藏
        if (adapter != null) {
            adapter.hasFooter = false; // 只隐藏分页控件，不影响loading状态
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 显示加载状态
     */
    public void showLoading() {
        // 显示加载状态
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // 隐藏recyclerView
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        // 隐藏错误信息
        if (messageTextView != null) {
            messageTextView.setVisibility(View.GONE);
        }
        
        // 确保分页控件隐藏
        if (adapter != null) {
            adapter.hasFooter = false; // 只隐藏分页控件，不影响loading状态
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 显示数据
     * @param result 分页结果
     */
    public void showPage(PageResult result) {
        // 更新分页信息
        if (result.items != null && !result.items.isEmpty()) {
            // result.page can be lower than the page requested, because parsePage clamps it to the
            // last page. Both currentPage and the cache key follow the clamped number.
            currentPage = result.page;
            int pageSize = result.pageSize > 0 ? result.pageSize : 20; // 默认每页20个
            // For example, totalCount 45 with pageSize 20 gives ceil(2.25) = 3 pages, and a
            // totalCount of 0 or less still gives 1.
            totalPages = Math.max(1, (int) Math.ceil((double) result.totalCount / pageSize));

            // 创建副本存入缓存
            PageResult copy = copyResult(result);

            // 更新缓存
            pageCache.put(result.page, copy);

            // 如果是第一页，显示内容
            if (result.page == 1) {
                // Only page 1 came in behind the full-screen loader set by loadPage; later pages
                // never hid the grid.
                showContent();
            }

            // 更新adapter数据
            // 创建新的ArrayList引用
            items = new ArrayList<>(result.items);
            // loadPage later clears items and expects the adapter to see it, so both must point at
            // this new list.
            adapter.items = items;
            adapter.notifyDataSetChanged();

            // 隐藏错误信息
            if (messageTextView != null) {
                messageTextView.setVisibility(View.GONE);
            }
            
            // 显示数据区域
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
                // 滚动到顶部
                System.out.println("Fragment: Scrolling to top after page update, page: " + result.page);
                // scrollToPositionWithOffset(0, 0) also pins the first row's top edge to the top,
                // which scrollToPosition alone does not do when that row is already partly
                // visible.
                recyclerView.scrollToPosition(0);
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
            }
            
            // 更新adapter的分页信息
            if (adapter != null) {
                // Repeated here because showContent, which also sets these, only ran for page 1.
                adapter.currentPage = currentPage;
                adapter.totalPages = totalPages;
                adapter.hasFooter = totalPages > 1;
                adapter.notifyDataSetChanged();
            }
            
            // 停止下拉刷新
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            // 处理空数据情况
            items.clear();
            // An empty result leaves currentPage, totalPages and the cache untouched, and replaces
            // the grid with a fixed empty message.
            adapter.notifyDataSetChanged();
            
            // 隐藏加载状态并显示空消息
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (messageTextView != null) {
                messageTextView.setText("暂无内容");
                messageTextView.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            
            // 更新分页控件状态，不影响loading状态
            if (adapter != null) {
                // 使用当前的分页信息，不强制设置为0
                adapter.currentPage = currentPage;
                adapter.totalPages = totalPages;
                adapter.hasFooter = totalPages > 1;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
