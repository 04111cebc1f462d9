/*
 * Runs the main screen: channel tabs, a search button shown only when home data enables it, and a
 * more button that opens a four-column channel popup, all above one fragment container. onCreate
 * reconciles a session id between SharedPreferences and DataManager, asks DataManager for home
 * data to toggle search, and lets ChannelConfigManager's init callback build channelItems and the
 * tabs. Tab and popup clicks write selectedChannel, restyle tabs through updateTabStyles and swap
 * the fragment through showChannel: HomeFragment for key "all", ChannelFragment otherwise.
 * selectedChannel, channelItems, tabViews and channelPopup are the state these paths share.
 */
package com.fenrilia.myapplication;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Map;

/**
 * 应用主界面 Activity
 * <p>
 * 包含：
 * 1. 顶部标签栏（显示所有频道）
 * 2. 顶部工具栏（搜索按钮、更多按钮）
 * 3. Fragment容器（显示内容）
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Stays null until ChannelConfigManager's init callback looks it up; code outside that
     * callback must not assume it is set.
     */
    public LinearLayout channelBar;//频道标签的容器
    public TextView searchButton;
    public ImageView moreButton;

    // 频道选择弹窗
    public PopupWindow channelPopup;

    /**
     * Mirrors the tab views in channelBar, each tagged with its channel key; updateTabStyles walks
     * this list, so it is cleared whenever channelBar is emptied.
     */
    public final ArrayList<TextView> tabViews = new ArrayList<>(); // 存储所有标签

    // 当前选中的频道Key，记录哪个频道的标签被高亮显示
    public String selectedChannel = "all";

    /**
     * Empty until ChannelConfigManager calls back, and the more button builds its own list in that
     * window; afterwards it holds the home item first, then the sorted channels.
     */
    public ArrayList<HomeData.NavigationItem> channelItems = new ArrayList<>();

    /**
     * Assigned in onCreate, which the activity lifecycle runs before onResume and onPause use it.
     */
    public AnalyticsManager analytics;//统计应用浏览量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏和导航栏颜色
        getWindow().setStatusBarColor(android.graphics.Color.BLACK);
        // The next call sets the system UI flags wholesale. The one after it reads them back and
        // masks out only LIGHT_STATUS_BAR, keeping the two layout flags so content can extend
        // under the navigation bar.
        getWindow().setNavigationBarColor(android.graphics.Color.BLACK);

        // 布局稳定并延伸到导航栏区域
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );

        // 清除浅色状态栏标志
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );
        setContentView(R.layout.activity_main);//加载主界面

        // 获取统计管理器
        analytics = AnalyticsManager.getInstance(this);

        // --- 根据 SharedPreferences 缓存的会话id 判断是否开始了新的会话 ---
        try {
            // Session check with three cases. No stored id means a fresh start, so a new id is
            // made without a refresh. A stored id that differs from DataManager.sessionId, or a
            // null in-memory id, means memory and disk disagree, so the cached home data is
            // dropped and refreshed. Equal ids change nothing. Because onDestroy removes the
            // stored id, an ordinary relaunch takes the first case.
            android.content.SharedPreferences prefs = getSharedPreferences("data_cache", android.content.Context.MODE_PRIVATE);
            String savedSessionId = prefs.getString("session_id", null);//读取缓存的会话id

            if (savedSessionId == null) {//若没有就判断为首次启动app，并生成新会话id
                // Only equality with the stored copy is ever checked, so the id just needs to
                // differ from earlier ones.
                DataManager.sessionId = String.valueOf(System.currentTimeMillis());//使用当前时间作为会话id
            } else if (DataManager.sessionId == null
                    || !DataManager.sessionId.equals(savedSessionId)){//内存中会话id为空或与缓存不一致时，视为新会话

                // The in-memory home data is dropped and a new id issued before refreshData runs,
                // so the id written below belongs to this refreshed session.
                DataManager.cachedHomeData = null;//清除内存缓存
                DataManager.sessionId = String.valueOf(System.currentTimeMillis());//使用当前时间作为新会话id
                DataManager.refreshData(this);//立即刷新数据
            }
            // 保存本次的会话id
            prefs.edit().putString("session_id", DataManager.sessionId).apply();
        } catch (Exception e) {}

        // Hidden so that only the layout's own top bar, with the tabs, search and more buttons,
        // shows.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // --- 初始化顶部栏 ---
        // 查找搜索按钮视图
        searchButton = findViewById(R.id.search_button);
        // 查找更多按钮视图
        moreButton = findViewById(R.id.more_button);

        // 初始隐藏搜索按钮，等待数据加载完成后根据 search_enabled 决定是否显示
        if (searchButton != null) {
            // Starts GONE so the button does not flash before fetchHomeData reports
            // search_enabled; the callback further down is the only place that shows it.
            searchButton.setVisibility(View.GONE);

            // 设置搜索按钮点击事件
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到搜索页面
                    startActivity(new Intent(MainActivity.this, SearchActivity.class));
                }
            });
        }

        // 设置更多按钮点击事件
        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup can open before ChannelConfigManager has called back. In that case
                    // the list is rebuilt straight from channelMap in the map's iteration order,
                    // with no leading home item, no sorting and no API endpoints, and nothing
                    // opens if the map is null or empty.
                    if (channelItems == null || channelItems.isEmpty()) {
                        // 避免空指针，从ChannelConfigManager重构数据
                        Map<String, ChannelConfig> channelMap = ChannelConfigManager.channelMap;
                        ArrayList<ChannelConfig> channels = channelMap == null? new ArrayList<ChannelConfig>(): new ArrayList<>(channelMap.values());
                        if (channels.isEmpty()) return;
                        
                        ArrayList<HomeData.NavigationItem> items = new ArrayList<>();
                        for (int i = 0; i < channels.size(); i++) {
                            ChannelConfig config = channels.get(i);
                            HomeData.NavigationItem item = new HomeData.NavigationItem();
                            item.setName(config.name);
                            item.setChannel_key(config.id);
                            items.add(item);
                        }
                        // This stopgap list is replaced once onInitialized builds the full list.
                        channelItems = items;
                    }

                    // 构建弹窗布局
                    LinearLayout popupLayout = new LinearLayout(MainActivity.this);
                    popupLayout.setOrientation(LinearLayout.VERTICAL);
                    // 0xCC000000 is black at alpha 0xCC, about 80% opaque, used for both the
                    // layout and the grid.
                    popupLayout.setBackgroundColor(0xCC000000);

                    // 使用 RecyclerView (GridLayoutManager 显示 4 列)
                    androidx.recyclerview.widget.RecyclerView recyclerView = new androidx.recyclerview.widget.RecyclerView(MainActivity.this, null);
                    // 设为 4 列
                    recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(MainActivity.this, 4));
                    recyclerView.setBackgroundColor(0xCC000000);
                    recyclerView.setPadding(16, 16, 16, 16);

                    // 设置适配器
                    ChannelPopupAdapter adapter = new ChannelPopupAdapter();
                    // The adapter shares channelItems by reference and snapshots selectedChannel,
                    // so its highlight shows the selection as it was when the popup opened.
                    adapter.items = channelItems;
                    adapter.selectedKey = selectedChannel;
                    adapter.onChannelClickListener = new ChannelPopupAdapter.OnChannelClickListener() {
                        @Override
                        public void onChannelClick(HomeData.NavigationItem item, int index) {
                            // Same three steps as a tab click. showChannel already dismisses the
                            // popup, so the check after it normally finds the popup closed.
                            selectedChannel = item.getChannel_key();
                            updateTabStyles(MainActivity.this);
                            showChannel(MainActivity.this, selectedChannel);
                            if (channelPopup != null && channelPopup.isShowing()) {
                                channelPopup.dismiss();
                            }
                        }
                    };
                    recyclerView.setAdapter(adapter);

                    popupLayout.addView(recyclerView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // 计算宽度 (屏幕宽度 - 32px 边距)
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Together with x = 16 below, this leaves 16px on each side: on a 1080px
                    // screen the popup is 1048px wide and spans x 16 to 1064.
                    int popupWidth = screenWidth - 32;

                    // Each press builds a new PopupWindow and adapter and overwrites channelPopup,
                    // so only the latest popup is reachable for dismissal.
                    channelPopup = new PopupWindow(popupLayout, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    channelPopup.setFocusable(true);
                    channelPopup.setOutsideTouchable(true);
                    // The transparent background drawable, together with the focusable and
                    // outside-touchable settings, lets a touch outside the popup dismiss it.
                    channelPopup.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
                    channelPopup.setAnimationStyle(android.R.style.Animation_Dialog);

                    // 使用 showAtLocation 计算绝对坐标，将弹窗放在按钮正下方、距屏幕左侧 16px 处
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int x = 16; // 左边距 16px
                    // location[1] is the button's top edge in screen coordinates, so adding its
                    // height puts the popup's top edge at the button's bottom.
                    int y = location[1] + v.getHeight(); // 按钮下方
                    
                    channelPopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
                }
            });
        }

        // --- 核心逻辑1：根据 search_enabled 决定搜索按钮的显示/隐藏 ---
        if (searchButton != null) {
            // Home data is fetched here only when searchButton exists. On success the button is
            // shown only if search_enabled is true, and any error keeps it hidden.
            DataManager.fetchHomeData(MainActivity.this, new DataManager.HomeDataCallback() {
                @Override
                public void onSuccess(HomeData data) {
                    if (data.isSearch_enabled()) {//当 search_enabled 为 true 时，显示搜索按钮
                        searchButton.setVisibility(View.VISIBLE);
                    } else {//当 search_enabled 为 false 时，隐藏搜索按钮
                        searchButton.setVisibility(View.GONE);
                    }
                }
                @Override public void onError(String error) {
                    searchButton.setVisibility(View.GONE);
                }
            });
        }

        // --- 核心逻辑2：初始化频道配置管理器 ---
        ChannelConfigManager.init(getApplicationContext(), new ChannelConfigManager.OnInitListener() {
            // Runs once channel configuration is ready. It rebuilds channelItems and every tab
            // from scratch, so a repeat call does not duplicate tabs, and then shows the selected
            // channel on a fresh start.
            @Override
            public void onInitialized() {
                // 查找顶部频道栏容器，用于动态添加频道标签
                channelBar = findViewById(R.id.channel_bar);
                if (channelBar != null) {
                    // 获取频道配置map数据（从 Map 转为 List 以统一处理）
                    Map<String, ChannelConfig> channelMap = ChannelConfigManager.channelMap;
                    // A null map is treated as no channels, which still leaves the home tab.
                    ArrayList<ChannelConfig> channels = channelMap == null ? new ArrayList<ChannelConfig>() : new ArrayList<>(channelMap.values());

                        // 1. 始终手动构建"首页"导航项，确保它出现在第一个位置
                        ArrayList<HomeData.NavigationItem> tempItems = new ArrayList<>();
                        // The home entry is built by hand with key "all", so it is always first
                        // whatever the sort order and even when no channels are configured.
                        HomeData.NavigationItem homeItem = new HomeData.NavigationItem();
                        homeItem.setName("首页");
                        homeItem.setChannel_key("all");
                        tempItems.add(homeItem);
                        
                        if (!channels.isEmpty()) {
                            // 对频道配置排序
                            java.util.Collections.sort(channels, new ChannelConfigComparator());
                            
                        // 2. 遍历其他频道，添加到列表中（排除ID为 "all" 的重复项）
                        for (int i = 0; i < channels.size(); i++) {
                            ChannelConfig config = channels.get(i);
                            // A configured channel with id "all" is skipped so the home tab is not
                            // listed twice.
                            if ("all".equals(config.id)) {
                                continue;
                            }

                            // 转换为 NavigationItem
                            HomeData.NavigationItem item = new HomeData.NavigationItem();
                            item.setName(config.name);
                            item.setChannel_key(config.id);
                                item.setApi_endpoint(config.apiEndpoint); // 设置 API 路径
                            tempItems.add(item);
                        }
                    }
                    
                    // 赋值给全局变量
                    channelItems = new ArrayList<>(tempItems);

                        // 3. 更新 UI
                        ArrayList<TextView> tabViewsRef = MainActivity.this.tabViews;
                        // channelItems was just replaced by a new list, so a popup already open
                        // keeps showing the list it was given.
                        if (channelItems != null && !channelItems.isEmpty()) {
                            if (channelBar != null) {

                                //确保每次添加频道时，不会累积重复的标签
                                channelBar.removeAllViews();
                                // Clearing the bar and tabViews together keeps them in step;
                                // otherwise updateTabStyles would restyle views that are no longer
                                // shown.
                                tabViewsRef.clear();
                                // 遍历所有频道数据，动态生成 TextView 标签并添加到导航栏
                                LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,  // 每个标签的宽度：WRAP_CONTENT表示标签宽度根据文字自动调整，不是屏幕宽度
                                        ViewGroup.LayoutParams.MATCH_PARENT  // 每个标签的高度：MATCH_PARENT表示占满导航栏高度
                                );
                                // One LayoutParams instance is shared by every tab, so changing it
                                // later affects all tabs at once; the 32px right margin spaces
                                // them.
                                layoutParams.setMargins(0, 0, 32, 0);//标签间隔

                                // 显式遍历 NavigationItem 对象，提取 name 生成标签
                                for (int i = 0; i < channelItems.size(); i++) {
                                    // Values are copied into final locals so each anonymous click
                                    // listener keeps the key of its own tab rather than another
                                    // iteration's.
                                    final HomeData.NavigationItem channelItem = channelItems.get(i);
                                    final String channelName = channelItem.getName();

                                    // 动态创建 TextView 标签
                                    final TextView channelTab = new TextView(MainActivity.this);
                                
                                    //保存当前频道的key用于显示对应的频道内容
                                    final String channelKey = channelItem.getChannel_key();
                                    channelTab.setText(channelName);// 设置标签显示的文本内容
                                    channelTab.setTextSize(16);// 设置文字大小为16sp
                                    channelTab.setGravity(Gravity.CENTER);// 文字在标签内水平垂直居中对齐
                                    channelTab.setPadding(16,0,16,0);//标签内边距
                                    channelTab.setClickable(true);// 设置为可点击状态，响应用户点击事件
                                    channelTab.setLayoutParams(layoutParams);// 应用之前设置的布局参数（宽度、高度、间距）

                                    // 使用 tag 存储频道 key，便于更新样式
                                    channelTab.setTag(channelKey);

                                // 设置初始样式（当前选中的频道高亮）
                                if (channelKey != null && channelKey.equals(selectedChannel)) {
                                    // 选中的标签：高亮颜色、粗体、稍大字体
                                        channelTab.setTextColor(getResources().getColor(R.color.popup_item_text_selected));

                                    // Same styling as updateTabStyles, applied here because these
                                    // tabs are new and updateTabStyles has not yet run on them.
                                    channelTab.setTextSize(18);// 字体稍大（18sp）
                                    channelTab.setTypeface(Typeface.DEFAULT_BOLD);// 粗体显示
                                } else {
                                    // 未选中的标签：普通颜色、普通字体、正常大小
                                        channelTab.setTextColor(getResources().getColor(R.color.popup_item_text_normal));

                                    channelTab.setTextSize(16);// 标准字体大小
                                    channelTab.setTypeface(Typeface.DEFAULT);// 普通字体
                                }

                                // 添加点击事件，点击标签时切换频道内容和高亮样式
                                channelTab.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 点击频道标签，切换内容和高亮
                                        if (channelKey != null) {
                                            // Tapping the tab that is already selected returns
                                            // early, so the current fragment is not replaced by a
                                            // fresh copy.
                                            if (channelKey.equals(selectedChannel)) {
                                                return;
                                            }
                                            // 更新当前选中的频道
                                            selectedChannel = channelKey;

                                            // 更新所有标签的样式，高亮当前选中的上方频道标签
                                            updateTabStyles(MainActivity.this);

                                            // 显示当前选中频道对应的内容
                                            showChannel(MainActivity.this, selectedChannel);
                                        }
                                    }
                                });
                                // 把当前创建好的标签添加到导航栏LinearLayout中显示
                                channelBar.addView(channelTab);
                                // 把标签添加到tabViews列表中，方便后续统一管理（如更新样式）
                                tabViewsRef.add(channelTab);
                            }
                        }
                        }
                    }

                // 初始化频道完成后，显示当前选中频道的内容
                if (savedInstanceState == null) {
                    // Only on a fresh start; after recreation the FragmentManager restores the
                    // previous fragment, and replacing it here would discard that state.
                    showChannel(MainActivity.this, selectedChannel);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed so its window does not outlive the activity. Both copies of the
        // session id are then cleared, so the next onCreate sees no stored id and starts a new
        // session without a refresh; this also happens when the activity is recreated after a
        // configuration change.
        if (channelPopup != null) {
            channelPopup.dismiss();
        }
        // Activity 销毁时清空内存中的会话id
        DataManager.sessionId = null;
        // 顺便把磁盘里的也删了，防止残留
        getSharedPreferences("data_cache", MODE_PRIVATE).edit().remove("session_id").apply();
    }

    @Override
    public void onResume() {
        // Stores the page start time under the key "MainActivity", the same key onPause passes to
        // recordPageDuration. It then reapplies the black bars and clears LIGHT_STATUS_BAR again
        // each time the screen returns to the front.
        super.onResume();
        
        // 记录进入页面时间
        analytics.pageStartTimes.put("MainActivity", System.currentTimeMillis());
        
        // 恢复状态栏和导航栏颜色，防止其他页面更改了状态栏颜色
        getWindow().setStatusBarColor(android.graphics.Color.BLACK);
        getWindow().setNavigationBarColor(android.graphics.Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // 记录停留时间
        analytics.recordPageDuration("MainActivity");
    }

    /**
     * 显示指定频道的内容
     * <p>
     * "all" 显示首页，其他频道显示对应的频道页面。
     */
    public static void showChannel(MainActivity activity, String channelKey) {
        // 切换前先关闭频道弹窗
        PopupWindow popup = activity.channelPopup;
        // The popup is closed first, so a channel change from any path leaves no popup over the
        // new content.
        if (popup != null && popup.isShowing()) {
            activity.channelPopup.dismiss();
        }
        if ("all".equals(channelKey)) {
            // Each switch replaces the container's fragment without addToBackStack, so Back does
            // not return to the previous channel and a new HomeFragment is built every time.
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new HomeFragment());
            transaction.commit();
            return;
        }
        ChannelConfig config = ChannelConfigManager.getChannelConfig(channelKey);
        // If ChannelConfigManager has no entry for the key, the fragment still opens, titled with
        // the fallback name.
        String channelName = config != null ? config.name : "未知频道";
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, ChannelFragment.newInstance(channelKey, channelName));
        transaction.commit();
    }

    /**
     * 更新标签的样式
     * <p>
     * 根据当前选中的频道Key，设置对应标签的样式：
     * - 选中的标签：高亮颜色、粗体、字体大小18sp
     * - 未选中的标签：普通颜色、普通字体、字体大小16sp
     */
    public static void updateTabStyles(MainActivity activity) {
        // 遍历所有标签视图
        for (TextView tab : activity.tabViews) {
            // 获取标签对应的频道Key
            String channelKey = (String) tab.getTag();

            // 判断当前标签是否为选中的频道
            if (activity.selectedChannel.equals(channelKey)) {
                // 选中的标签：高亮颜色、粗体、字体大小18sp
                tab.setTextColor(activity.getResources().getColor(R.color.popup_item_text_selected));
                // selectedChannel is dereferenced in the comparison above, so it must be non-null;
                // a tab whose tag is null falls into the unselected branch.
                tab.setTextSize(18);
                tab.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                // 未选中的标签：普通颜色、普通字体、字体大小16sp
                tab.setTextColor(activity.getResources().getColor(R.color.popup_item_text_normal));
                tab.setTextSize(16);
                tab.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * 频道弹窗适配器 (RecyclerView)
     * <p>
     * 用于在弹窗中以网格显示频道列表，支持点击切换频道。
     */
    public static class ChannelPopupAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ChannelPopupAdapter.ViewHolder> {

        /**
         * The caller sets these fields directly before setAdapter; selectedKey is not updated
         * afterwards.
         */
        public ArrayList<HomeData.NavigationItem> items;
        public String selectedKey;
        public OnChannelClickListener onChannelClickListener;

        /**
         * Receives the tapped item and the adapter position it was bound at.
         */
        public interface OnChannelClickListener {
            void onChannelClick(HomeData.NavigationItem item, int position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a single-line TextView that ends in an ellipsis when the name is too
            // long. The holder's textView field is set right after construction because the
            // ViewHolder constructor does not store it.
            TextView textView = new TextView(parent.getContext());
            // 设置布局参数
            // 注意：RecyclerView GridLayoutManager 会自动处理大小，但为了保持 TextView 样式，我们仍设置参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(6, 6, 6, 6);
            textView.setLayoutParams(params);

            textView.setPadding(16, 14, 16, 14);
            textView.setTextSize(13);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            textView.setBackgroundResource(R.drawable.mdb_channel_popup_item_bg);

            ViewHolder holder = new ViewHolder(textView);
            holder.textView = textView;
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Reads items without a null check, which holds because getItemCount reports 0 when
            // items is null and no cell is then bound.
            HomeData.NavigationItem item = items.get(position);
            TextView textView = holder.textView;
            textView.setText(item.getName());

            // 设置选中状态（使用文字颜色和粗体区分）
            if (item.getChannel_key() != null && item.getChannel_key().equals(selectedKey)) {
                // Both branches set colour and typeface because RecyclerView reuses views, and a
                // cell last bound as selected would otherwise keep its bold highlight; the
                // highlight is a hard-coded ARGB value, separate from the colour resources the
                // tabs use.
                textView.setTextColor(0xFFFF6B35);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(Typeface.DEFAULT);
            }

            // 点击事件
            textView.setOnClickListener(v -> {
                // The listener is read at click time, so it may be set or replaced after binding,
                // while item and position are captured when the cell is bound.
                if (onChannelClickListener != null) {
                    onChannelClickListener.onChannelClick(item, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows no cells instead of failing.
            return items != null ? items.size() : 0;
        }

        public static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            /**
             * Filled by onCreateViewHolder right after construction, since the constructor only
             * passes the view to the superclass.
             */
            public TextView textView;

            public ViewHolder(View view) {
                super(view);
            }
        }
    }

}
