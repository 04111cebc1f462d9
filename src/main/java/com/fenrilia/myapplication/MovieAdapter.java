/*
 * Shows a list of Movie objects in a RecyclerView as cards with a title and a poster, and can add
 * one pagination row after the last movie. items holds only movies; hasFooter adds one extra
 * position at the end, and getItemViewType, getItemCount and onBindViewHolder all derive the
 * footer from items.size(). The footer's page text, button states and spinner are read from
 * currentPage, totalPages and loading at bind time. A caller that changes those fields or
 * hasFooter must therefore notify the adapter before the row changes. Stable ids come from each
 * movie's getId hash.
 */
package com.fenrilia.myapplication;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 视图类型
    private static final int VIEW_TYPE_MOVIE = 0;
    /**
     * Package-visible, unlike the movie type, so other classes in the package can recognise footer
     * rows.
     */
    static final int VIEW_TYPE_PAGINATION = 1;
    
    // 数据
    public List items;
    // 标记是否有分页控件
    public boolean hasFooter = false;
    
    /**
     * Runs submitted tasks one at a time in arrival order, because the pool never grows past one
     * thread.
     */
    public final ExecutorService executor;
    /**
     * Receives the tapped Movie, through the click listener attached when a movie card is bound.
     */
    public final OnItemClickListener itemClickListener;
    
    // 分页相关
    public interface PaginationClickListener {
        void onPageChanged(int page, int totalPages);
        void onPreviousPage();
        void onNextPage();
    }
    /**
     * Called with the current page and the page total on every bind of the footer, not only when
     * the page actually changes.
     */
    public PaginationClickListener paginationListener;
    /**
     * Together with totalPages and loading, this is read only when the footer is bound. Setting it
     * alone does not redraw the footer.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    public boolean loading = false;
    
    public static interface OnItemClickListener {
        void onItemClick(Movie movie);
    }

    /**
     * The adapter keeps the caller's list itself, so items the caller adds later appear once the
     * adapter is notified. Stable ids are switched on here, before any RecyclerView attaches,
     * because RecyclerView refuses that change once observers are registered.
     */
    public MovieAdapter(ArrayList items, OnItemClickListener clickListener) {
        this.items = items;
        this.itemClickListener = clickListener;
        // One thread at most, which ends after 60 s idle, so an adapter left behind keeps none.
        this.executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // 设置稳定ID
        setHasStableIds(true);
    }
    
    /**
     * For example, 20 movies with the footer give 21 positions, and a null list with the footer
     * gives 1.
     */
    @Override
    public final int getItemCount() {
        // 返回电影数量 + (可选的分页控件)
        return (items != null ? items.size() : 0) + (hasFooter ? 1 : 0);
    }
    
    // 设置稳定ID
    @Override
    public final long getItemId(int position) {
        // 为分页控件返回一个特殊ID
        if (getItemViewType(position) == VIEW_TYPE_PAGINATION) {
            // Movie ids come from an int hashCode and positions are ints, so this long value can
            // never equal either of them.
            return Long.MAX_VALUE; // 使用很大的值避免与电影ID冲突
        }
        
        // 为电影返回其ID的哈希码
        if (items != null && position < items.size() && items.get(position) != null) {
            // Each element is cast to Movie, so any other type in items throws ClassCastException
            // here. A null element or an out-of-range position falls through to the position
            // below.
            String id = ((Movie) items.get(position)).getId();
            // getId never returns null, so every movie in range gets its id's hash. Two ids with
            // the same hash get the same stable id. Movies with no id, movie id or title all share
            // getId's "unknown_movie", so they keep their position instead.
            return id != null && !"unknown_movie".equals(id) ? id.hashCode() : position;
        }
        
        return position;
    }
    
    /**
     * The footer sits exactly at items.size(). With 20 movies and hasFooter set, position 20 is
     * the footer and 0 to 19 are movies.
     */
    @Override
    public final int getItemViewType(int position) {
        // 如果有分页控件，且当前位置是最后一个位置，返回分页视图类型
        if (hasFooter && position == (items != null ? items.size() : 0)) {
            return VIEW_TYPE_PAGINATION;
        }
        return VIEW_TYPE_MOVIE;
    }
    
    /**
     * Layouts are inflated without attaching to the parent, because RecyclerView adds the returned
     * view itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PAGINATION) {
            View paginationView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_pagination, parent, false);
            return new PaginationViewHolder(paginationView);
        } else {
            View movieView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_movie, parent, false);
            return new MovieViewHolder(movieView);
        }
    }

    /**
     * Movie rows need a Movie at the position; a footer row reads only the paging fields. A
     * position outside items returns early and leaves the recycled row showing its old content.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MovieViewHolder) {
            MovieViewHolder movieHolder = (MovieViewHolder) holder;
            
            // 检查数据有效性
            if (items == null || position < 0 || position >= items.size()) {
                return; // 安全检查，避免索引越界
            }
            
            Movie movie = (Movie) items.get(position);
            TextView title = movieHolder.titleView;
            ImageView poster = movieHolder.posterView;

            // 设置标题
            if (title != null) {
                title.setText(movie.getTitle());
            }

            // getPoster already falls back to image_url, so either field can supply the image.
            String posterUrl = movie.getPoster();
            if (posterUrl != null) {
                // Strips a bracket-and-backtick wrapper, then all whitespace. For example "[ `a
                // b.jpg` ]" loses "[ `", then "` ]", and becomes "ab.jpg".
                posterUrl = posterUrl.replaceAll("^\\[\\s*`?", "")    // 去掉开头的[和`（含空格）
                                  .replaceAll("`?\\s*\\]$", "") // 去掉结尾的`]（含空格）
                                  .replaceAll("\\s+", "");     // 去掉多余的空格
            }

            // 检查URL有效性再加载图片
            if (posterUrl != null && !posterUrl.isEmpty()) {
                // 使用Glide加载封面图
                Glide.with(holder.itemView.getContext())
                        .load(posterUrl)
                        .placeholder(R.drawable.placeholder_cover)  // 默认占位图
                        .error(R.drawable.placeholder_cover)        // 加载失败时显示占位图
                        .diskCacheStrategy(DiskCacheStrategy.ALL)   // 缓存策略
                        .dontAnimate()                              // 禁用过渡动画
                        .listener(new RequestListener<Drawable>() { // 加载监听
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false; // 返回false让Glide显示错误占位图
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false; // 返回false让Glide显示加载的图片
                            }
                        })
                        .into(poster);
                
                String videoId = movie.getId();
                String videoTitle = movie.getTitle();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                // Covers a null or empty URL, including one that the cleanup above reduced to
                // nothing.
                poster.setImageResource(R.drawable.placeholder_cover);
            }

            // 设置点击事件
            movieHolder.itemView.setOnClickListener(new ItemClickListener(this, 3, movie));

        } else if (holder instanceof PaginationViewHolder) {
            PaginationViewHolder paginationHolder = (PaginationViewHolder) holder;
            TextView pageIndicator = paginationHolder.pageText;
            Button prevButton = paginationHolder.prevButton;
            Button nextButton = paginationHolder.nextButton;
            
            // 更新页码
            if (pageIndicator != null) {
                // Shows the page as current over total, for example "2/5".
                pageIndicator.setText(currentPage + "/" + totalPages);
            }
            
            // 更新上一页按钮状态
            if (prevButton != null) {
                // Previous is enabled only past page 1 and while nothing is loading, and it is
                // drawn at half opacity otherwise. On page 1 of 5 it is disabled.
                prevButton.setEnabled(currentPage > 1 && !loading);
                prevButton.setAlpha(currentPage > 1 && !loading ? 1.0f : 0.5f);
                prevButton.setOnClickListener(new PageNavClickListener(this, 0));
            }
            
            
            // 更新下一页按钮状态
            if (nextButton != null) {
                // Next follows the same rule at the other end: on 5 of 5, or while loading, it is
                // disabled and half transparent.
                nextButton.setEnabled(currentPage < totalPages && !loading);
                nextButton.setAlpha(currentPage < totalPages && !loading ? 1.0f : 0.5f);
                nextButton.setOnClickListener(new PageNavClickListener(this, 1));
            }
            
            // 更新加载状态
            View progressBar = paginationHolder.progressBar;
            if (progressBar != null) {
                // Uses GONE rather than INVISIBLE, so the spinner takes no space when idle.
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            
            // 通知分页监听器
            if (paginationListener != null) {
                paginationListener.onPageChanged(currentPage, totalPages);
            }
        }
    }
    

    /**
     * Looks up the title and poster views once per holder, so binding does not repeat
     * findViewById.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView posterView;

        public MovieViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.movieTitle);
            posterView = itemView.findViewById(R.id.moviePoster);
        }
    }
    
    /**
     * Holds the footer's controls; a control whose id is missing from the layout stays null, and
     * bind checks each one for null.
     */
    public static class PaginationViewHolder extends RecyclerView.ViewHolder {
        public final Button prevButton;
        public final TextView pageText;
        public final Button nextButton;
        public final ProgressBar progressBar;
        
        public PaginationViewHolder(@NonNull View itemView) {
            super(itemView);
            prevButton = itemView.findViewById(R.id.prevButton);
            pageText = itemView.findViewById(R.id.pageInfoText);
            nextButton = itemView.findViewById(R.id.nextButton);
            progressBar = itemView.findViewById(R.id.paginationProgress);
        }
    }

}
