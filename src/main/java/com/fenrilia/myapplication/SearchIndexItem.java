/*
 * Plain record of one search index entry; search matches its title and copies each field into a
 * Movie.
 */
package com.fenrilia.myapplication;

public class SearchIndexItem {
    public String id;
    public String title;
    public String channelId;
    public String channelName;
    public String type;
    public String poster;
    public String videoUrl;
}
