/*
 * Applies the same inset to every item, whatever its position or span.
 */
package com.fenrilia.myapplication;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves an even gap around every grid cell.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // These values are raw pixels, not dp. Neighbours each add 8, so inner gaps are 16 and
        // outer edges 8.
        outRect.set(8, 8, 8, 8);
    }
}
