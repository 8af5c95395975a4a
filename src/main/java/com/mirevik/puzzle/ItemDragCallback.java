/*
 * Lets the user reorder the photo grid by long-press drag through ItemTouchHelper. Dragging is
 * refused while the adapter is in delete mode and for the item at position 0, and nothing can be
 * dropped onto position 0. Moves go to adapter.itemMove, and when the drag returns to idle the
 * adapter saves the order. Swiping is enabled, but no swipe directions are granted, so no item can
 * be swiped away.
 */
package com.mirevik.puzzle;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDragCallback extends ItemTouchHelper.Callback {
    private static final String TAG = ItemDragCallback.class.getSimpleName();
    private final MyPhotoAdapter adapter;
    /**
     * A copy of the adapter's delMode, refreshed before each decision; it is never written back.
     */
    private boolean delMode = false;

    public ItemDragCallback(MyPhotoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {

        MyPhotoAdapter matchedAdapter = (MyPhotoAdapter) recyclerView.getAdapter();
        if (matchedAdapter != null) {
            delMode = matchedAdapter.delMode;
        }

        // In delete mode every item is locked, so a long press does not start a drag.
        if (delMode) return 0;

        int position = viewHolder.getLayoutPosition();
        // The first cell cannot be picked up.
        if (position == 0) return 0;

        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        // A swipe direction of 0 means no item can be swiped, even though isItemViewSwipeEnabled
        // returns true.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder fromV, @NonNull RecyclerView.ViewHolder toV) {

        int fromPosition = fromV.getAdapterPosition();
        int toPosition = toV.getAdapterPosition();

        Log.d(TAG, "toPosition " + toPosition);
        // Refusing position 0 as a target keeps the first cell in place.
        if (toPosition == 0) return false;

        adapter.itemMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        if ((dX != 0 && dY != 0) || isCurrentlyActive) {
            MyPhotoAdapter matchedAdapter = (MyPhotoAdapter) recyclerView.getAdapter();
            if (matchedAdapter != null) {
                delMode = matchedAdapter.delMode;
            }
        }
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Idle is reported when a drag ends.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            Log.d(TAG, "");
            // 드래그가 끝나면 현재 순서를 저장한다.
            adapter.saveOrders();
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Hides the item's delete icon once ItemTouchHelper has finished with the view; the cast
     * assumes the holder is a MyPhotoAdapter.VH.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        ((MyPhotoAdapter.VH) viewHolder).binding.ivDel.setVisibility(View.GONE);
    }
}
