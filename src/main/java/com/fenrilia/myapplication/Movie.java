/*
 * Holds one movie record, with Gson field mappings for the JSON keys video_url and channel_id, and
 * lets callers read it through fallback getters. getId tries id, then movie_id, then title.
 * getTitle falls back to name, and getPoster and getImage_url each fall back to the other. A
 * caller therefore gets a value when only one field of a pair was filled. Setters store values
 * unchanged; the fallbacks apply only when a getter reads them.
 */
package com.fenrilia.myapplication;

import com.google.gson.annotations.SerializedName;

public class Movie {
    private String id;
    private String title;
    private String type;
    private String poster;
    // 确保JSON中的video_url能正确解析
    @SerializedName("video_url")
    private String videoUrl;
    
    // channel_id字段，与JSON数据中对应
    @SerializedName("channel_id")
    private String channelId;
    
    /**
     * Has no SerializedName, so Gson only fills it from a key spelled channelName;
     * SearchDataManager.search sets it through the setter instead.
     */
    private String channelName;

    /**
     * The underscore name matches a JSON key of the same spelling, and getId reads it second.
     */
    private String movie_id;
    
    /**
     * Read only as getTitle's fallback when title is null.
     */
    private String name;
    /**
     * Paired with poster: each is the other's fallback in getPoster and getImage_url.
     */
    private String image_url;
    private String description;
    
    // 无参构造函数
    public Movie() {}
    
    // 带参构造函数
    public Movie(String id, String title, String type, String poster, String videoUrl) {
        // The channel fields, movie_id, name, image_url and description stay null here. Each call
        // also prints the title, so SearchDataManager.search prints one line for every match it
        // builds.
        this.id = id;
        this.title = title;
        this.type = type;
        this.poster = poster;
        this.videoUrl = videoUrl;
        System.out.println("创建Movie: " + title);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDescription() {
        return description;
    }
    
    /**
     * Never returns null. For example, with id null and movie_id "m7" it returns "m7". With id,
     * movie_id and title all null it returns "unknown_movie", which MovieAdapter.getItemId treats
     * as having no id.
     */
    public String getId() {
        // 如果id为null，尝试返回movie_id或title作为唯一标识
        if (id != null) {
            return id;
        } else if (movie_id != null) {
            return movie_id;
        } else if (title != null) {
            return title;
        } else {
            return "unknown_movie";
        }
    }
    
    public String getImage_url() {
        // 如果image_url为null，尝试返回poster
        return image_url != null ? image_url : poster;
    }
    
    public String getMovie_id() {
        return movie_id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getPoster() {
        // 如果poster为null，尝试返回image_url
        return poster != null ? poster : image_url;
    }
    
    public String getTitle() {
        // 如果title为null，尝试返回name
        return title != null ? title : name;
    }
    
    public String getType() {
        return type;
    }
    
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
    
    public void setMovie_id(String movie_id) {
        this.movie_id = movie_id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setPoster(String poster) {
        this.poster = poster;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
