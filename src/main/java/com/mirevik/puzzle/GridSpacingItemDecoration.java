/*
 * Adds equal gaps around items in a GridLayoutManager list for both orientations. Items in the
 * first row (or first column when horizontal) also get an outer edge gap, every item gets the gap
 * after it, and the cross-axis gap is split by span index so that outer edges and gaps between
 * neighbours all equal spacing.
 */
package com.mirevik.puzzle;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        final int pos = parent.getChildAdapterPosition(view);
        // Falls back to one span if no layout manager is set.
        final int spanCount = (layoutManager != null) ? layoutManager.getSpanCount() : 1;
        // Throws NullPointerException if the RecyclerView has no adapter.
        Objects.requireNonNull(parent.getAdapter()).getItemViewType(pos);

        if (layoutManager != null) {
            if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
                // Row index, so only the first row gets a top gap.
                int index = layoutManager.getSpanSizeLookup().getSpanGroupIndex(pos, spanCount);

                if (index == 0) {
                    outRect.top = spacing;
                }

                outRect.bottom = spacing;
                if (lp.getSpanSize() == spanCount) {
                    outRect.left = spacing;
                    outRect.right = spacing;
                } else {
                    // With spanCount 3 and spacing 30, span index 0, 1 and 2 give left/right
                    // offsets of 30/10, 20/20 and 10/30. Each pair of neighbours then sums to 30,
                    // and each item's offsets total 40.
                    outRect.left = (int) (((float) spanCount - lp.getSpanIndex()) / spanCount * spacing);
                    outRect.right = (int) ((float) spacing * (spanCount + 1) / spanCount - outRect.left);
                }
            } else {
                // Same scheme with the axes swapped: columns take the place of rows, and
                // top/bottom the place of left/right.
                int index = layoutManager.getSpanSizeLookup().getSpanGroupIndex(pos, spanCount);
                if (index == 0) {
                    outRect.left = spacing;
                }

                outRect.right = spacing;
                if (lp.getSpanSize() == spanCount) {
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                } else {
                    outRect.top = (int) (((float) spanCount - lp.getSpanIndex()) / spanCount * spacing);
                    outRect.bottom = (int) ((float) spacing * (spanCount + 1) / spanCount - outRect.top);
                }
            }
        }
    }
}
