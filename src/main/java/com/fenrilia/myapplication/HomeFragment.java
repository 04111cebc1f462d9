/*
 * Builds the home screen: a vertical list of rows (a banner carousel, an optional notification
 * bar, an optional web ad after the first module, and one row per module with a two-column movie
 * grid and an optional web ad), plus a horizontal channel navigation bar. onCreateView creates the
 * adapter and a worker pool and then asks DataManager.fetchHomeData for data. On success,
 * loadHomeData runs on the pool, reads the cached HomeData, turns sections or recommended modules
 * into module rows, and posts HomeDataUpdater to the UI thread. Pull to refresh and a click on the
 * Home tab run loadHomeData again. The navigation bar is built from DataManager's cached menu, and
 * its highlight follows selectedChannelKey.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The public fields are filled in by the lifecycle methods: attachedContext in onAttach, and the
 * view fields, adapter and executor in onCreateView. Code that uses them must therefore run after
 * the view is created.
 */
public class HomeFragment extends Fragment {

    public View rootView;
    public RecyclerView recyclerView;
    public Context attachedContext;
    public MoviesAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout statusLayout;
    /**
     * A fixed pool of three threads that runs loadHomeData off the main thread. The click and
     * refresh handlers and the fetch callback submit work to it.
     */
    public ExecutorService executor;

    // 导航菜单视图
    public final ArrayList<TextView> navViews = new ArrayList<>();
    /**
     * Key of the highlighted navigation item. It starts as "all", the key of the default Home
     * item. It is a field, so it survives the view being rebuilt when the user comes back from a
     * channel screen. navViews is cleared and refilled on each renderNavigation.
     */
    public String selectedChannelKey = "all";

    // ===================== RecyclerView 适配器 =====================
    public static class MoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Only these four row kinds exist. The banner row can appear only at position 0, the
         * notification row right after it, and the module-ad row right after the first module;
         * every other position is a module row.
         */
        private static final int VIEW_TYPE_BANNER = 0;
        private static final int VIEW_TYPE_NOTIFICATION = 1;
        private static final int VIEW_TYPE_MODULE = 2;
        private static final int VIEW_TYPE_MODULE_AD = 3;

        public Context context;
        /**
         * A raw list whose elements BannerAdapter casts to Movie. It must not be null, because
         * getItemCount and getItemViewType call isEmpty on it; setData and onCreateView supply
         * empty lists instead.
         */
        public List banners;
        public List<HomeData.RecommendedModule> modules;
        public HomeData.NotificationBar notificationBar;
        /**
         * topAd is shown only when it is enabled and there are at least two modules.
         * firstModuleAd, secondModuleAd and thirdModuleAd belong to module rows 0, 1 and 2.
         */
        public HomeData.AdData topAd;
        public HomeData.AdData firstModuleAd;
        public HomeData.AdData secondModuleAd;
        public HomeData.AdData thirdModuleAd;

        /**
         * Null lists are replaced by empty ones so the counting methods can call isEmpty and size.
         * The notification and ad fields are read at bind time, so values set before this call
         * appear in the same full refresh.
         */
        public void setData(List banners, List<HomeData.RecommendedModule> modules) {
            this.banners = banners != null ? banners : new ArrayList<>();
            this.modules = modules != null ? modules : new ArrayList<>();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: 3 banners, a shown notification, an enabled top ad and 4 modules give 1 + 1
            // + 1 + 4 = 7 rows. Any number of banners makes a single row.
            int count = 0;
            if (!banners.isEmpty()) count++;
            if (hasNotification()) count++;
            if (hasTopAd()) count++;
            count += modules.size();
            return count;
        }

        public final boolean hasNotification() {
            // The notification row needs an enabled bar with non-empty text. A bar with null or ""
            // text adds no row.
            return notificationBar != null && notificationBar.isEnabled() && notificationBar.getText() != null && !notificationBar.getText().isEmpty();
        }

        public final boolean hasTopAd() {
            // At least two modules are required because the ad row sits between the first and
            // second module rows.
            return topAd != null && topAd.isEnabled() && modules != null && modules.size() >= 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Trace with banners, notification and top ad: totalHeaders is 2, so position 0 is the
            // banner, 1 the notification, 2 the first module, 3 the ad, and 4 onward the later
            // modules. With no banners, the notification is at 0 and the ad at 2.
            int bannerCount = !banners.isEmpty() ? 1 : 0;
            int notificationCount = hasNotification() ? 1 : 0;
            int totalHeaders = bannerCount + notificationCount;

            if (position == 0 && !banners.isEmpty()) {
                return VIEW_TYPE_BANNER;
            }
            if (hasNotification() && position == (bannerCount > 0 ? 1 : 0)) {
                return VIEW_TYPE_NOTIFICATION;
            }

            // 广告位于第一个栏目之后
            int adPosition = totalHeaders;
            if (hasTopAd() && position == adPosition + 1) {
                return VIEW_TYPE_MODULE_AD;
            }
            return VIEW_TYPE_MODULE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflation uses the adapter's context field, not the parent's, so that field must be
            // set before the list asks for holders.
            Context context = this.context;

            if (viewType == VIEW_TYPE_BANNER) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_movie_new, parent, false);
                return new BannerViewHolder(view);
            } else if (viewType == VIEW_TYPE_NOTIFICATION) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_notification_bar, parent, false);

                NotificationViewHolder vh = new NotificationViewHolder(view);
                // NotificationViewHolder does not look up its own text view, so it is wired here
                // right after construction.
                vh.notificationText = view.findViewById(R.id.notificationText);
                return vh;
            } else if (viewType == VIEW_TYPE_MODULE_AD) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_module_ad, parent, false);
                return new ModuleAdViewHolder(view);
            } else {
                // Module rows are built in code rather than inflated: a vertical black container
                // with a 24 px bottom margin, which ModuleViewHolder fills with an ad area, a
                // title and a grid.
                LinearLayout container = new LinearLayout(context);
                container.setOrientation(LinearLayout.VERTICAL);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 24);
                container.setLayoutParams(lp);
                container.setBackgroundColor(Color.parseColor("#000000"));
                return new ModuleViewHolder(container);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are dispatched by holder class rather than by view type. The chain relies on
            // each holder class coming from exactly one view type in onCreateViewHolder.
            if (holder instanceof BannerViewHolder) {
                BannerViewHolder bvh = (BannerViewHolder) holder;
                bvh.bind(context, banners);
            }
            else if (holder instanceof NotificationViewHolder) {
                NotificationViewHolder nvh = (NotificationViewHolder) holder;
                if (nvh.notificationText != null && notificationBar != null) {
                    nvh.notificationText.setText(notificationBar.getText());
                    // A TextView runs marquee scrolling only while it is selected, which matters
                    // if the layout sets marquee ellipsizing.
                    nvh.notificationText.setSelected(true);
                }
            }
            else if (holder instanceof ModuleAdViewHolder) {
                ModuleAdViewHolder mavh = (ModuleAdViewHolder) holder;
                HomeData.AdData ad = topAd;
                // The row is hidden rather than removed when there is no ad or no content; it
                // still counts in getItemCount.
                if (ad == null) {
                    mavh.container.setVisibility(View.GONE);
                    return;
                }

                // JavaScript is always enabled, as for the module ads. When ad_format is "script"
                // (in any case) the content goes into the body as is; any other format wraps it in
                // a script element.
                String script = ad.getScript_content();
                boolean useJs = "script".equalsIgnoreCase(ad.getAd_format());

                if (script == null || script.isEmpty()) {
                    mavh.container.setVisibility(View.GONE);
                    return;
                }

                mavh.container.setVisibility(View.VISIBLE);

                // The settings are applied on every bind of the holder. Caching is off, so each
                // bind loads the ad page fresh, and zoom is fully disabled.
                WebSettings settings = mavh.webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setBuiltInZoomControls(false);
                settings.setDisplayZoomControls(false);
                settings.setSupportZoom(false);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                settings.setUserAgentString(settings.getUserAgentString() + " (Android; Mobile App)");

                // The WebViewClient keeps page handling inside this WebView. It also shows the
                // label once the page finishes, though the label is also made visible right after
                // the load starts below.
                mavh.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (mavh.label != null) {
                            mavh.label.setVisibility(View.VISIBLE);
                        }
                    }
                });

                String htmlContent;
                if (useJs) {
                    htmlContent = "<!DOCTYPE html><html><head>"
                            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                            + "</head><body style=\"margin:0;padding:0;background:transparent;\">"
                            + script
                            + "</body></html>";
                    // A null base URL loads the page under about:blank, so the ad script runs
                    // without a site origin of its own.
                    mavh.webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                } else {
                    htmlContent = "<!DOCTYPE html><html><head>"
                            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                            + "</head><body style=\"margin:0;padding:0;background:transparent;\">"
                            + "<script type=\"text/javascript\">" + script + "</script>"
                            + "</body></html>";
                    mavh.webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                }

                if (mavh.label != null) {
                    mavh.label.setVisibility(View.VISIBLE);
                }
            }
            else if (holder instanceof ModuleViewHolder) {
                // The module index is the position minus the header rows, minus one more when the
                // ad row lies before it. Trace with banners, notification and top ad: position 2
                // gives 2 - 1 - 1 = 0, and since 2 > 2 is false it stays 0; position 4 gives 2,
                // and since 4 > 2 it becomes 1, the second module.
                int moduleIndex = position;
                if (!banners.isEmpty()) moduleIndex--;
                if (hasNotification()) moduleIndex--;
                if (hasTopAd() && position > (banners.isEmpty() ? 0 : 1) + (hasNotification() ? 1 : 0)) moduleIndex--;

                // An index out of range leaves the holder showing whatever it was bound to before.
                if (moduleIndex < 0 || moduleIndex >= modules.size()) {
                    return;
                }
                HomeData.RecommendedModule m = modules.get(moduleIndex);
                ModuleViewHolder mvh = (ModuleViewHolder) holder;
                mvh.renderModule(m, moduleIndex);
            }
        }

        /**
         * A recycled banner holder stops its auto-scroll timer; bind starts a new one.
         */
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof BannerViewHolder && ((BannerViewHolder) holder).timer != null) {
                ((BannerViewHolder) holder).timer.cancel();
            }
        }

        // ===================== ViewHolder 类 =====================
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            public final ViewPager2 viewPager;
            public final LinearLayout indicatorLayout;
            /**
             * The timer and callback are kept so the next bind, or onViewRecycled, can cancel or
             * unregister the previous ones.
             */
            public Timer timer;
            public ViewPager2.OnPageChangeCallback pageChangeCallback;
            /**
             * Both the page callback and the posted timer runnable read and write this value on
             * the main thread. A rebound holder starts from the value its last bind left.
             */
            public int currentPage = 0;
            public final MoviesAdapter adapter = MoviesAdapter.this;

            public BannerViewHolder(@NonNull View itemView) {
                super(itemView);
                viewPager = itemView.findViewById(R.id.bannerViewPager);
                indicatorLayout = itemView.findViewById(R.id.indicatorLayout);
            }

            void bind(Context context, List items) {
                // With no items the pager keeps its previous adapter and no timer is started.
                // getItemCount creates no banner row for an empty list, so this case is rare.
                if (items.isEmpty()) return;

                // A fresh page adapter is made on each bind and gets the same list as
                // MoviesAdapter.banners.
                BannerAdapter bannerAdapter = new BannerAdapter();
                bannerAdapter.context = context;
                bannerAdapter.items = items;
                viewPager.setAdapter(bannerAdapter);

                // The dots are drawn once from currentPage before any page change, so they show
                // before the first swipe or tick.
                renderIndicators();

                // The callback of a previous bind is removed first, so a rebound holder keeps one.
                if (pageChangeCallback != null) {
                    viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
                }
                pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        currentPage = position;
                        renderIndicators();
                    }
                };
                viewPager.registerOnPageChangeCallback(pageChangeCallback);

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                // A java.util.Timer runs its task on its own background thread, so the page change,
                // with its read and write of currentPage, is posted to the ViewPager's thread. After
                // a 3000 ms delay it advances every 3000 ms and wraps after the last page: with
                // three banners the order is 0, 1, 2, 0.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        viewPager.post(() -> {
                            if (currentPage >= items.size() - 1) {
                                currentPage = 0;
                            } else {
                                currentPage++;
                            }
                            viewPager.setCurrentItem(currentPage, true);
                        });
                    }
                }, 3000, 3000);
            }

            /**
             * The dot count comes from MoviesAdapter.banners, the list onBindViewHolder passes to
             * bind. The current dot is 12 px and white, the others 8 px and translucent white,
             * each with 4 px side margins. Example: 3 banners with currentPage 1 give dots of 8,
             * 12 and 8 px.
             */
            public final void renderIndicators() {
                // The row of dots is rebuilt from scratch on every call, and a call is made on
                // each page selection.
                indicatorLayout.removeAllViews();
                for (int i = 0; i < MoviesAdapter.this.banners.size(); i++) {
                    View dot = new View(MoviesAdapter.this.context);
                    int size = (i == currentPage) ? 12 : 8;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.setMargins(4, 0, 4, 0);
                    dot.setLayoutParams(params);

                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.OVAL);
                    shape.setSize(size, size);
                    int color = (i == currentPage) ? Color.WHITE : Color.parseColor("#80FFFFFF");
                    shape.setColor(color);
                    dot.setBackground(shape);

                    indicatorLayout.addView(dot);
                }
            }
        }

        /**
         * notificationText stays null until onCreateViewHolder assigns it, which is why
         * onBindViewHolder checks it for null.
         */
        public class NotificationViewHolder extends RecyclerView.ViewHolder {
            public TextView notificationText;
            public NotificationViewHolder(@NonNull View itemView) { super(itemView); }
        }

        /**
         * The three views are looked up in item_module_ad. The container is shown or hidden by
         * each bind depending on the ad content.
         */
        public class ModuleAdViewHolder extends RecyclerView.ViewHolder {
            public final LinearLayout container;
            public final WebView webView;
            public final TextView label;

            public ModuleAdViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.module_ad_container);
                webView = itemView.findViewById(R.id.module_ad_web_view);
                label = itemView.findViewById(R.id.module_ad_label);
            }
        }

        /**
         * Each holder builds its views once in the constructor: a hidden ad area, a title and a
         * two-column grid. One ModuleAdapter serves every module the holder is later bound to.
         */
        public class ModuleViewHolder extends RecyclerView.ViewHolder {
            public final LinearLayout adContainer;
            public final WebView adWebView;
            public final TextView titleView;
            public final ModuleAdapter moduleAdapter;

            public ModuleViewHolder(LinearLayout container) {
                super(container);
                Context context = MoviesAdapter.this.context;

                adContainer = new LinearLayout(context);
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerParams.setMargins(0, 0, 0, 0);
                adContainer.setLayoutParams(containerParams);
                adContainer.setOrientation(LinearLayout.VERTICAL);
                adContainer.setBackgroundColor(Color.parseColor("#000000"));
                adContainer.setVisibility(View.GONE);

                adWebView = new WebView(context);
                // 300 dp converted to pixels: a density of 2.0 gives 600 px, and 3.0 gives 900 px.
                int displayHeightPx = (int) (300 * context.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeightPx);
                adWebView.setLayoutParams(webViewParams);
                adWebView.setBackgroundColor(Color.TRANSPARENT);
                adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                adContainer.addView(adWebView);

                container.addView(adContainer);

                // getLayoutParams returns the params set above. Its height is fixed to the same
                // 300 dp value, so the ad area does not grow with its page.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                lp.height = displayHeightPx;
                adContainer.setLayoutParams(lp);

                titleView = new TextView(context);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.setMargins(16, 16, 16, 8);
                titleView.setLayoutParams(titleParams);
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                container.addView(titleView);

                // With two spans, movies fill rows of two. Nested scrolling is off, so the outer
                // list does the scrolling and the grid wraps its full height.
                RecyclerView grid = new RecyclerView(context, null);
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                gridParams.setMargins(0, 8, 0, 32);
                grid.setLayoutParams(gridParams);
                GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                grid.setLayoutManager(layoutManager);
                grid.addItemDecoration(new GridSpacingItemDecoration());
                ModuleAdapter adapter = new ModuleAdapter();
                adapter.context = context;
                adapter.movies = new ArrayList<>();
                moduleAdapter = adapter;
                grid.setAdapter(moduleAdapter);
                grid.setNestedScrollingEnabled(false);
                container.addView(grid);
            }

            /**
             * The holder's ModuleAdapter gets the module's list, or an empty one when the module
             * has none, so that getItemCount never sees null.
             */
            void renderModule(HomeData.RecommendedModule module, int moduleIndex) {
                titleView.setText(module.getName());
                if (module.getMovies() != null) {
                    moduleAdapter.movies = module.getMovies();
                    moduleAdapter.notifyDataSetChanged();
                } else {
                    moduleAdapter.movies = new ArrayList<>();
                    moduleAdapter.notifyDataSetChanged();
                }

                // 前三个栏目各自对应一个广告
                HomeData.AdData module_ad = null;
                // Only module indices 0 to 2 have ad slots. For index 3 and up module_ad stays
                // null and the area is hidden, which also clears an ad left visible on a reused
                // holder.
                if (moduleIndex == 0) {
                    module_ad = firstModuleAd;
                } else if (moduleIndex == 1) {
                    module_ad = secondModuleAd;
                } else if (moduleIndex == 2) {
                    module_ad = thirdModuleAd;
                }

                if (module_ad != null && module_ad.isEnabled()) {
                    adContainer.setVisibility(View.VISIBLE);
                    WebSettings settings = adWebView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    settings.setSupportZoom(false);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    adWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });

                    String scriptContent = module_ad.getScript_content();
                    // The format rule is the same as for the top ad. This page's viewport also
                    // blocks user scaling, and the body hides overflow so the fixed-height area
                    // does not scroll.
                    boolean isScriptFormat = "script".equalsIgnoreCase(module_ad.getAd_format());

                    if (scriptContent != null && !scriptContent.isEmpty()) {
                        String adHtml;
                        if (isScriptFormat) {
                            adHtml = "<!DOCTYPE html><html><head>"
                                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
                                    + "</head><body style=\"margin:0;padding:0;background:transparent;width:100%;overflow:hidden;\">"
                                    + scriptContent
                                    + "</body></html>";
                        } else {
                            adHtml = "<!DOCTYPE html><html><head>"
                                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
                                    + "</head><body style=\"margin:0;padding:0;background:transparent;width:100%;overflow:hidden;\">"
                                    + "<script type=\"text/javascript\">" + scriptContent + "</script>"
                                    + "</body></html>";
                        }
                        // The area was made visible above, before loading. Empty or null content
                        // hides it again instead.
                        adWebView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
                    } else {
                        adContainer.setVisibility(View.GONE);
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }

        /**
         * This adapter supplies the pages of the banner ViewPager2. Its context and items must be
         * set before it is attached, as bind does.
         */
        public static class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerItemViewHolder> {
            public Context context;
            public List items;

            @Override
            public BannerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false);

                return new BannerItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull BannerItemViewHolder holder, int position) {
                Movie item = (Movie) items.get(position);

                ImageView imageView = holder.imageView;
                String posterUrl = item.getPoster();
                if (posterUrl != null) {
                    // The three replacements strip a leading "[" with optional spaces and
                    // backtick, a trailing backtick with optional spaces and "]", and then every
                    // remaining whitespace character. Example: "[ `a b.jpg` ]" becomes "ab.jpg".
                    posterUrl = posterUrl.replaceAll("^\\[\\s*`?", "");
                    posterUrl = posterUrl.replaceAll("`?\\s*\\]$", "");
                    posterUrl = posterUrl.replaceAll("\\s+", "");
                }
                if (posterUrl != null && !posterUrl.isEmpty()) {
                    // Glide shows the placeholder while loading and also on error.
                    // DiskCacheStrategy.ALL keeps both the source and the transformed image on
                    // disk.
                    Glide.with(context)
                            .load(posterUrl)
                            .placeholder(R.drawable.placeholder_movie)
                            .error(R.drawable.placeholder_movie)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .centerCrop()
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder_movie);
                }

                TextView textView = holder.titleView;
                String title = item.getTitle();
                textView.setText(title);

                // Banner items pass 1 to ItemClickListener, while module grid items pass 0.
                holder.itemView.setOnClickListener(new ItemClickListener(holder, 1, item));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            public class BannerItemViewHolder extends RecyclerView.ViewHolder {
                public static final int defaultIndex = 0;
                public final ImageView imageView;
                public final TextView titleView;
                public final BannerAdapter adapter = BannerAdapter.this;
                public BannerItemViewHolder(@NonNull View itemView) {
                    super(itemView);
                    imageView = itemView.findViewById(R.id.bannerImage);
                    titleView = itemView.findViewById(R.id.bannerTitle);
                }
            }
        }
    }

    public static class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
        @Override
        public final int getItemCount() {
            throw null;
        }

        @Override
        public final void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            throw null;
        }

        @Override
        public final BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(null).inflate(R.layout.item_banner, parent, false);
            BannerViewHolder holder = new BannerViewHolder(view);
            ImageView imageView = view.findViewById(R.id.bannerImage);
            TextView titleView = view.findViewById(R.id.bannerTitle);
            return holder;
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            public BannerViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * This adapter serves the movie grid of one module row. renderModule swaps in its movies list,
     * and its context must be set before holders are created.
     */
    public static class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ItemViewHolder> {
        public Context context;
        public List movies;
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false);
            return new ItemViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            Movie item = (Movie) movies.get(position);
            ImageView imageView = holder.imageView;
            String posterUrl = item.getPoster();
            if (posterUrl != null) {
                // The poster clean-up is the same as for banner items, so a poster written as "[
                // `x.jpg` ]" loads as "x.jpg".
                posterUrl = posterUrl.replaceAll("^\\[\\s*`?", "");
                posterUrl = posterUrl.replaceAll("`?\\s*\\]$", "");
                posterUrl = posterUrl.replaceAll("\\s+", "");
            }
            if (posterUrl != null && !posterUrl.isEmpty()) {
                Glide.with(context)
                        .load(posterUrl)
                        .placeholder(R.drawable.placeholder_movie)
                        .error(R.drawable.placeholder_movie)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .centerCrop()
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.placeholder_movie);
            }
            holder.titleView.setText(item.getTitle());
            holder.itemView.setOnClickListener(new ItemClickListener(holder, 0, item));
        }
        @Override
        public int getItemCount() {
            return movies.size();
        }
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public static final int defaultIndex = 0;
            public final ImageView imageView;
            public final TextView titleView;
            public final ModuleAdapter adapter = ModuleAdapter.this;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.moviePoster);
                titleView = itemView.findViewById(R.id.movieTitle);
            }
        }
    }

    /**
     * 加载导航菜单按钮
     */
    public final void loadNavigationMenu() {
        // 优先使用 DataManager 缓存中的 navigation_menu
        List<HomeData.NavigationItem> navigationMenu = Collections.emptyList();
        // The menu comes from DataManager's in-memory cache only. A null or empty cached menu
        // falls back to a single Home item.
        HomeData cachedData = DataManager.cachedHomeData;
        if (cachedData != null && cachedData.getNavigation_menu() != null && !cachedData.getNavigation_menu().isEmpty()) {
            navigationMenu = cachedData.getNavigation_menu();
        }

        if (navigationMenu != null && !navigationMenu.isEmpty()) {
            // 按 order 字段排序
            Collections.sort(navigationMenu, new Comparator<HomeData.NavigationItem>() {
                @Override
                public int compare(HomeData.NavigationItem a, HomeData.NavigationItem b) {
                    int orderA = a.getOrder();
                    int orderB = b.getOrder();
                    return orderA - orderB;
                }
            });
            renderNavigation(navigationMenu);
        } else {
            // 默认"首页"按钮
            List<HomeData.NavigationItem> defaultNav = new ArrayList<>();
            // The default key "all" matches the initial selectedChannelKey, so this item is
            // highlighted, and clicking it reloads the home data.
            HomeData.NavigationItem defaultItem = new HomeData.NavigationItem();
            defaultItem.setName("首页");
            defaultItem.setChannel_key("all");
            defaultItem.setOrder(0);
            defaultNav.add(defaultItem);
            renderNavigation(defaultNav);
        }
    }

    public final void renderNavigation(List<HomeData.NavigationItem> items) {
        // The method returns before clearing anything when the list is empty, the view is gone or
        // the container is missing. A null context after clearing leaves the bar empty.
        if (items.isEmpty()) return;

        View root = getView();
        if (root == null) return;

        LinearLayout navContainer = root.findViewById(R.id.navigationContainer);
        if (navContainer == null) return;

        navContainer.removeAllViews();
        navViews.clear();

        Context ctx = getContext();
        if (ctx == null) return;

        // 获取菜单按钮和分隔符
        ImageView menuImageView = root.findViewById(R.id.menuImageView);
        View divider = root.findViewById(R.id.divider);

        // 默认隐藏菜单按钮和分隔符（当获取到 >10 个栏目时显示）
        if (menuImageView != null) {
            menuImageView.setVisibility(View.GONE);
            if (divider != null) divider.setVisibility(View.GONE);

            // 添加菜单按钮点击事件
            menuImageView.setOnClickListener(new ChannelMenuClickListener(this, menuImageView, items));
        }

        // One shared LayoutParams object serves every tab: wrap-content width, full height and a
        // 32 px right margin.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p.setMargins(0, 0, 32, 0);

        // 最多显示前10个导航按钮
        int displayLimit = 10;
        // Example: 12 items give 10 tabs plus the visible menu button and divider; exactly 10
        // items give 10 tabs and no button.
        boolean showMenuButton = items.size() > 10;
        
        // 如果获取到>10个栏目，显示菜单按钮和分隔符
        if (menuImageView != null && showMenuButton) {
            menuImageView.setVisibility(View.VISIBLE);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < items.size(); i++) {
            if (i >= displayLimit) break;
            HomeData.NavigationItem item = items.get(i);
            TextView tv = new TextView(ctx);
            tv.setText(item.getName());
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(16, 0, 16, 0);
            tv.setClickable(true);
            tv.setLayoutParams(p);

            // 优先使用 channel_key，没有时退回 channelId
            String channelId = item.getChannel_key();
            // The highlight compares channel_key first and channelId second, while the click
            // handler below tries channelId first. An item with two different keys is matched by
            // one and opened with the other.
            if (channelId == null) {
                channelId = item.getChannelId();
            }

            // 设置选中状态 - channelId 与 selectedChannelKey 相同时高亮
            boolean isSelected = (channelId != null && channelId.equals(selectedChannelKey));
            
            if (isSelected) {
                // The selected tab is red, 18 sp and bold; the others use the secondary color at
                // 16 sp.
                tv.setTextColor(ctx.getResources().getColor(R.color.netflix_red));
                tv.setTextSize(18);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tv.setTextColor(ctx.getResources().getColor(R.color.text_secondary));
                tv.setTextSize(16);
                tv.setTypeface(Typeface.DEFAULT);
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = item.getChannelId();
                    if (id == null) {
                        id = item.getChannel_key();
                    }
                    // Home reloads the list on the pool and rebuilds the bar so the highlight
                    // moves back to it. Any other key opens a ChannelFragment in place of this
                    // fragment, and the stored key highlights that channel when the bar is
                    // rebuilt.
                    boolean isHome = "all".equals(id);

                    if (isHome) {
                        // 恢复首页内容
                        selectedChannelKey = "all";
                        setRefreshing(true);
                        // The executor exists by now, because onCreateView creates it before any
                        // tab can be clicked.
                        executor.execute(() -> loadHomeData(HomeFragment.this));
                        loadNavigationMenu();
                    } else {
                        selectedChannelKey = id;
                        openChannel(id, item.getName());
                    }
                }
            });

            navContainer.addView(tv);
            navViews.add(tv);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is kept for the adapter and for loadHomeData, which reads the cache from
        // pool threads.
        attachedContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        Handler handler = new Handler(Looper.getMainLooper());
        // Three worker threads for data loading. The pool is created with the view; the pool of a
        // previous view is shut down here, and the last one in onDestroy.
        if (executor != null) {
            executor.shutdown();
        }
        // The pool holds three threads, so refresh, tab and fetch loads can run at the same time.
        executor = Executors.newFixedThreadPool(3);

        recyclerView = rootView.findViewById(R.id.moviesRecyclerView);
        statusLayout = rootView.findViewById(R.id.statusLayout);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        Context ctx = attachedContext;
        adapter = new MoviesAdapter();
        adapter.context = ctx;
        adapter.banners = new ArrayList<>();
        adapter.modules = new ArrayList<>();
        // Orientation 1 is the vertical constant, and false keeps the normal, non-reversed layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, 1, false));
        recyclerView.setAdapter(adapter);

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(attachedContext, R.color.netflix_red));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh only runs loadHomeData, which reads the cached data again; it
                // starts no new fetch.
                executor.execute(() -> loadHomeData(HomeFragment.this));
            }
        });

        // The first row gets a zero top offset; other rows keep the default offsets.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) outRect.top = 0;
            }
        });

        // 加载导航菜单按钮
        loadNavigationMenu();

        setRefreshing(true);
        // The callbacks can arrive after the fragment has left its activity, hence the isAdded and
        // getActivity checks. onSuccess does not use the data it receives and lets loadHomeData
        // read it back from the cache on a pool thread.
        DataManager.fetchHomeData(attachedContext, new DataManager.HomeDataCallback() {
            @Override
            public void onSuccess(HomeData data) {
                if (!isAdded() || getActivity() == null) return;
                executor.execute(() -> loadHomeData(HomeFragment.this));
            }

            @Override
            public void onError(String error) {
                if (!isAdded() || getActivity() == null) return;
                // On error, PlayerStateRunnable is posted to the UI thread with the arguments 3
                // and false.
                getActivity().runOnUiThread(new PlayerStateRunnable(3, HomeFragment.this, false));
            }
        });
        return rootView;
    }

    /**
     * addToBackStack lets Back return to this fragment. Nothing happens while the fragment has no
     * activity.
     */
    public final void openChannel(String key, String name) {
        if (getActivity() != null) {
            ChannelFragment f = ChannelFragment.newInstance(key, name);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, f);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * This may be called from any thread, since the state change is posted to the UI thread. It is
     * skipped while the fragment is detached.
     */
    public final void setRefreshing(boolean refreshing) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new PlayerStateRunnable(2, this, refreshing));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the rows, which stops the banner timer; onCreateView builds them again.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued loads finish but accepts no new work, so a later execute on this
        // pool throws RejectedExecutionException.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Runs on a pool thread. The cache is read first, and the attachment check comes after, so a
     * fragment that detached during the read posts nothing.
     */
    public static void loadHomeData(HomeFragment fragment) {
        HomeData data = DataManager.readCachedHomeData(fragment.attachedContext);
        if (!fragment.isAdded() || fragment.getActivity() == null) return;

        // Null data, or data with neither sections nor modules, falls through to the
        // HomeLoadCallback posted at the end.
        if (data != null) {
            // 显示所有栏目，不进行特殊处理
            List<HomeData.RecommendedModule> modules = new ArrayList<>();
            // Sections take priority over recommended modules. Each section becomes a module named
            // by its display name, or by its name when the display name is null. Example: sections
            // ("Hot", null) and (null, "new") give the modules "Hot" and "new".
            boolean hasModules = true;

            // 优先使用sections数据，显示所有栏目
            if (data.getSections() != null && !data.getSections().isEmpty()) {
                // 将sections数据转换为RecommendedModule格式
                for (HomeData.Section section : data.getSections()) {
                    HomeData.RecommendedModule module = new HomeData.RecommendedModule();
                    module.setName(section.getDisplayName() != null ? section.getDisplayName() : section.getName());
                    module.setMovies(section.getMovies());
                    modules.add(module);
                }
            } else if (data.getRecommended_modules() != null && data.getRecommended_modules().getModules() != null && !data.getRecommended_modules().getModules().isEmpty()) {
                // 直接使用recommended_modules数据
                modules = data.getRecommended_modules().getModules();
            } else {
                hasModules = false;
            }

            if (hasModules) {
                // Missing banner slides become an empty list. HomeDataUpdater receives the whole
                // HomeData along with the banners and modules, so it can also take the
                // notification and ad data from it.
                List banners = data.getBanner_slides() != null ? data.getBanner_slides() : new ArrayList<>();
                fragment.getActivity().runOnUiThread(new HomeDataUpdater(fragment, banners, modules, data, 0));
                return;
            }
        }

        // 数据无效
        fragment.getActivity().runOnUiThread(new HomeLoadCallback(fragment, 0));
    }
}
