package com.fenrilia.myapplication;

import java.util.List;

/**
 * 分页结果类
 */
public class PageResult {
    /** 当前页的电影列表 */
    public List<Movie> items;
    /** 当前页码 */
    public int page;
    /** 总页数 */
    public int totalPages;
    /** 总数量 */
    public int totalCount;
    /** 每页大小 */
    public int pageSize;
    /** 频道ID */
    public String channelId;
}
