/*
 * Gives every list item a margin of space on the left and right and twice that below.
 */
package com.mirevik.puzzle;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LineSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public LineSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space * 2;

        // The first item gets a doubled top margin
        if (parent.getChildAdapterPosition(view) == 0) {
            // With a dp8 space this gives 16 on top, versus 8 on top for every other item.
            outRect.top = space * 2;
        } else {
            outRect.top = space;
        }
    }
}
