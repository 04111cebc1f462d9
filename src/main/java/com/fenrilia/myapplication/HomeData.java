/*
 * Holds the home-screen configuration as a tree of plain objects whose field names, or their
 * @SerializedName keys, match the JSON keys Gson reads. The outer HomeData carries the ad slots,
 * banner, navigation menu, notification bar, recommended modules, sections, search switch and
 * update info, and each nested static class models one of those JSON objects. Fields absent from
 * the JSON keep their Java defaults. Object and list fields therefore come back null and callers
 * must check them, while primitives fall back to false, zero or their initializer value. Every
 * getter returns the stored reference without checking or copying it.
 */
package com.fenrilia.myapplication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeData {

    // Ad配置数据
    private AdData ad1;
    /**
     * ad2 and ad3, like ad1, are read from their own keys and each may be null independently of
     * the others; a missing slot is not replaced by a default AdData.
     */
    private AdData ad2;
    private AdData ad3;

    // 轮播图列表
    private List<Movie> banner_slides;

    // 导航菜单
    private List<NavigationItem> navigation_menu;

    // 通知栏
    private NotificationBar notification_bar;

    /**
     * Unlike banner_slides and sections, the recommended movies sit one level deeper: this key
     * holds an object whose modules array carries the RecommendedModule entries.
     */
    private RecommendedModules recommended_modules;

    // 是否启用搜索
    private boolean search_enabled;

    // 影视片单分区列表
    private List<Section> sections;

    // 开屏广告
    private AdData splash_ad;

    // 系统版本更新信息
    private VersionData version;

    /**
     * module_ad, player_ad and pre_roll_ad reuse AdData, so each carries its own enabled flag,
     * format and duration.
     */
    private AdData module_ad;
    private AdData player_ad;
    private AdData pre_roll_ad;

    /**
     * These accessors keep the snake_case field names, so each getter and setter name mirrors the
     * JSON key it exposes.
     */
    public AdData getAd1() { return ad1; }
    public AdData getAd2() { return ad2; }
    public AdData getAd3() { return ad3; }
    public List<Movie> getBanner_slides() { return banner_slides; }
    public AdData getModule_ad() { return module_ad; }
    public List<NavigationItem> getNavigation_menu() { return navigation_menu; }
    public NotificationBar getNotification_bar() { return notification_bar; }
    public AdData getPlayer_ad() { return player_ad; }
    public AdData getPre_roll_ad() { return pre_roll_ad; }
    public RecommendedModules getRecommended_modules() { return recommended_modules; }
    public List<Section> getSections() { return sections; }
    public AdData getSplash_ad() { return splash_ad; }
    public VersionData getVersion() { return version; }
    /**
     * search_enabled is a primitive, so a payload without this key reads as false and MainActivity
     * keeps its search button hidden.
     */
    public boolean isSearch_enabled() { return search_enabled; }

    /**
     * Setters replace the reference only; a list passed in is stored as given, so later changes to
     * the caller's list show through the getters.
     */
    public void setAd1(AdData ad1) { this.ad1 = ad1; }
    public void setAd2(AdData ad2) { this.ad2 = ad2; }
    public void setAd3(AdData ad3) { this.ad3 = ad3; }
    public void setBanner_slides(List<Movie> banner_slides) { this.banner_slides = banner_slides; }
    public void setModule_ad(AdData module_ad) { this.module_ad = module_ad; }
    public void setNavigation_menu(List<NavigationItem> navigation_menu) { this.navigation_menu = navigation_menu; }
    public void setNotification_bar(NotificationBar notification_bar) { this.notification_bar = notification_bar; }
    public void setPlayer_ad(AdData player_ad) { this.player_ad = player_ad; }
    public void setPre_roll_ad(AdData pre_roll_ad) { this.pre_roll_ad = pre_roll_ad; }
    public void setRecommended_modules(RecommendedModules recommended_modules) { this.recommended_modules = recommended_modules; }
    public void setSearch_enabled(boolean search_enabled) { this.search_enabled = search_enabled; }
    public void setSections(List<Section> sections) { this.sections = sections; }
    public void setSplash_ad(AdData splash_ad) { this.splash_ad = splash_ad; }
    public void setVersion(VersionData version) { this.version = version; }
    public static class AdData {
        private String id;
        private String image_url;
        private String link_url;
        private String title;
        /**
         * enabled starts as true in its initializer. When Gson builds the object through the
         * implicit no-arg constructor, an ad whose JSON omits enabled therefore counts as enabled,
         * and only an explicit false turns it off.
         */
        private boolean enabled = true;

        /**
         * The annotation fixes the JSON key to ad_format, so the Java field can be renamed without
         * breaking parsing; the same holds for script_content below.
         */
        @SerializedName("ad_format")
        private String ad_format;

        @com.google.gson.annotations.SerializedName("script_content")
        private String script_content;

        /**
         * duration is a primitive int, so it reads as 0 when the JSON has no duration key; this
         * class does not fix its unit.
         */
        private int duration;

        public String getAd_format() { return ad_format; }
        public int getDuration() { return duration; }
        public String getId() { return id; }
        public String getImage_url() { return image_url; }
        public String getLink_url() { return link_url; }
        public String getScript_content() { return script_content; }
        public String getTitle() { return title; }

        public boolean isEnabled() { return enabled; }

        public void setAd_format(String v) { this.ad_format = v; }
        public void setDuration(int d) { this.duration = d; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public void setId(String id) { this.id = id; }
        public void setImage_url(String image_url) { this.image_url = image_url; }
        public void setLink_url(String link_url) { this.link_url = link_url; }
        public void setScript_content(String v) { this.script_content = v; }
        public void setTitle(String title) { this.title = title; }

        @Override
        public String toString() {
            // script_content is replaced by a fixed placeholder whenever it is non-null, so
            // logging an AdData shows only whether a script exists, never its text; every other
            // field is printed as is.
            return "AdData{" +
                    "id='" + id + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", link_url='" + link_url + '\'' +
                    ", title='" + title + '\'' +
                    ", enabled=" + enabled +
                    ", ad_format='" + ad_format + '\'' +
                    ", script_content=" + (script_content != null ? "[内容已隐藏]" : "null") +
                    ", duration=" + duration +
                    '}';
        }
    }

    /**
     * One navigation entry. The JSON key channel_key fills channelId, and getChannelId and
     * getChannel_key both read that single field, so the two names are interchangeable.
     */
    public static class NavigationItem {
        private String id;
        private String name;
        /**
         * Without this annotation Gson would look for a channelId key; keep it if the field is
         * renamed.
         */
        @com.google.gson.annotations.SerializedName("channel_key")
        private String channelId; // JSON中对应 channel_key
        private String api_endpoint; // JSON中对应 api_endpoint
        
        /**
         * order is a boxed Integer, so it stays null rather than 0 when the JSON omits it, and
         * unboxing it in that case throws NullPointerException.
         */
        private Integer order;

        public String getApi_endpoint() {
            return api_endpoint;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getChannel_key() {
            return channelId;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
        
        public Integer getOrder() {
            return order;
        }

        public void setApi_endpoint(String api_endpoint) {
            this.api_endpoint = api_endpoint;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        /**
         * Writes the same field as setChannelId; MainActivity uses this setter when it builds
         * items by hand from ChannelConfig.
         */
        public void setChannel_key(String channel_key) {
            this.channelId = channel_key;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
        
        public void setOrder(Integer order) {
            this.order = order;
        }
    }

    /**
     * Notice bar data. speed starts at 50 and enabled at true through field initializers, so a
     * JSON object that omits them keeps those values when Gson uses the implicit no-arg
     * constructor.
     */
    public static class NotificationBar {
        private String id;
        private String text;
        private String link_url;
        private int speed = 50;
        private boolean enabled = true;

        public String getId() {
            return id;
        }

        public String getLink_url() {
            return link_url;
        }

        public int getSpeed() {
            return speed;
        }

        public String getText() {
            return text;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLink_url(String link_url) {
            this.link_url = link_url;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * A named group of movies inside RecommendedModules; movies is null, not empty, when its key
     * is missing.
     */
    public static class RecommendedModule {
        private String id;
        private String name;
        private List<Movie> movies;

        public String getId() {
            return id;
        }

        public List<Movie> getMovies() {
            return movies;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMovies(List<Movie> movies) {
            this.movies = movies;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Matches an object holding a modules array; getModules returns null if that array is absent.
     */
    public static class RecommendedModules {
        private List<RecommendedModule> modules;

        public List<RecommendedModule> getModules() {
            return modules;
        }

        public void setModules(List<RecommendedModule> modules) {
            this.modules = modules;
        }
    }

    /**
     * One movie section. Its getters use camelCase names (getDisplayName, getSectionType), but
     * Gson reads fields rather than accessors, so the JSON keys come from the snake_case fields
     * display_name and section_type.
     */
    public static class Section {
        private String id;
        private String name;
        private String display_name;
        private String section_type;
        private List<Movie> movies;

        public String getDisplayName() {
            return display_name;
        }

        public String getId() {
            return id;
        }

        public List<Movie> getMovies() {
            return movies;
        }

        public String getName() {
            return name;
        }

        public String getSectionType() {
            return section_type;
        }

        public void setDisplayName(String display_name) {
            this.display_name = display_name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMovies(List<Movie> movies) {
            this.movies = movies;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSectionType(String section_type) {
            this.section_type = section_type;
        }

    }

    /**
     * 系统更新配置
     * 对应 JSON："version": { ... }
     */
    public static class VersionData {

        // ===== JSON 字段映射 =====
        // JSON 中是蛇形命名：current_version
        // Java 中用驼峰命名，需要用 @SerializedName 做映射
        @com.google.gson.annotations.SerializedName("current_version")
        private String currentVersion;

        // JSON 中：download_url → Java 中：downloadUrl
        @com.google.gson.annotations.SerializedName("download_url")
        private String downloadUrl;

        // JSON 中：force_upgrade → Java 中：forceUpgrade
        @com.google.gson.annotations.SerializedName("force_upgrade")
        private boolean forceUpgrade;

        // ===== Getter 方法 =====

        /**
         * 获取当前最新版本号
         * @return 当前版本号
         */
        public String getCurrentVersion() {
            return currentVersion;
        }

        /**
         * 获取下载链接
         * @return 下载地址
         */
        public String getDownloadUrl() {
            return downloadUrl;
        }

        /**
         * 是否强制更新
         *
         * @return true=强制更新，false=可选择
         */
        public boolean isForceUpgrade() {
            // Being a primitive, forceUpgrade is false whenever the JSON lacks force_upgrade.
            return forceUpgrade;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setForceUpgrade(boolean forceUpgrade) {
            this.forceUpgrade = forceUpgrade;
        }

    }
}
