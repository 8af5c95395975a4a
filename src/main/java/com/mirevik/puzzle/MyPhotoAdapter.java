/*
 * Backs a RecyclerView of photo cards. Each bound row decodes its image from either a raw app
 * resource or a file in the app's private files directory, reached through a FileProvider URI. A
 * tap either passes that URI, or an add request, to the MyPhotoListener. While delete mode is on,
 * a tap instead asks for confirmation, then drops the photo record, the file for non-sample items,
 * and the row. The list is shared state changed by addPhotoItem, delete taps and itemMove;
 * saveOrders persists its current order through CustomPhotoUtils.
 */
package com.mirevik.puzzle;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.puzzle.databinding.ItemPhotoBinding;
import com.mirevik.vo.PhotoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPhotoAdapter extends RecyclerView.Adapter<MyPhotoAdapter.VH> {
    /**
     * Rows map one-to-one to this list. setList stores the caller's list object itself, so later
     * inserts, removals and moves change that same list.
     */
    List<PhotoItem> list = new ArrayList<>();
    private Context context;
    /**
     * Read only at bind time, so a new value reaches a row only after the row is rebound;
     * setDelMode sends no change notification.
     */
    public boolean delMode = false;

    public boolean isDelMode() {
        return delMode;
    }

    public void setDelMode(boolean delMode) {
        this.delMode = delMode;
    }

    public void setList(List<PhotoItem> list) {
        this.list = list;
    }

    /**
     * Inserts after whatever item sits at index 0, so the list must already hold at least one
     * item; on an empty list add(1, …) throws IndexOutOfBoundsException.
     */
    public void addPhotoItem(PhotoItem pi) {
        list.add(1, pi);
        notifyItemInserted(1);
    }

    public MyPhotoAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemPhotoBinding binding = ItemPhotoBinding.inflate(LayoutInflater.from(context), parent, false);
        return new VH(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        PhotoItem item = list.get(holder.getAdapterPosition());

        Uri photoUri;
        try {
            // Samples are read from res/raw by file name through an android.resource URI. Other
            // photos are files in getFilesDir(), and getUriForFile throws IllegalArgumentException
            // unless the authority and path match a declared provider.
            if (item.isSample()) {
                photoUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + item.getFileName());
            } else {
                File dir = context.getFilesDir();
                File file = new File(dir,item.getFileName());

                photoUri = FileProvider.getUriForFile(context, "com.mirevik.puzzlejigsaw.share.fileProvider", file);
            }
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photoUri);
            holder.binding.iv.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            // A recycled holder would otherwise keep the previous item's picture.
            holder.binding.iv.setImageBitmap(null);
        }

        holder.binding.cardItem.setOnClickListener(view -> {
            if (isDelMode()) {
                if (!item.isFixed()) {
                    new AlertDialog.Builder(context).setTitle("Confirm").setMessage("Are you sure you want to delete it ?")
                            .setPositiveButton("delete", (dialog, which) -> {
                                if (item.isSample()) {
                                    if (new CustomPhotoUtils().removePhoto(context,item.getFileName())) {
                                        // remove(Object) drops the first equal element.
                                        // notifyItemRemoved uses the holder's current position,
                                        // which already reflects any earlier moves.
                                        list.remove(item);
                                        notifyItemRemoved(holder.getAdapterPosition());
                                    }
                                } else {
                                    File file = new File(context.getFilesDir(), item.getFileName());
                                    // Both the record removal and the file deletion must succeed
                                    // before the row disappears; if the record goes but delete()
                                    // fails, the row stays.
                                    if (new CustomPhotoUtils().removePhoto(context, item.getFileName())) {
                                        if (file.delete()) {
                                            list.remove(item);
                                            notifyItemRemoved(holder.getAdapterPosition());
                                        }
                                    }

                                }
                                dialog.dismiss();
                            }).setNegativeButton("cancel", (dialog, which) -> dialog.dismiss()).create().show();
                }

            } else {
                if (!item.isFixed()) {
                    Uri photoUriN;
                    if (item.isSample()) {
                        photoUriN = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + item.getFileName());
                    } else {
                        File dir = context.getFilesDir();
                        File file = new File(dir,item.getFileName());
                        photoUriN = FileProvider.getUriForFile(context, "com.mirevik.puzzlejigsaw.share.fileProvider", file);
                    }
                    // setListener must be called before rows are tapped, otherwise this call
                    // throws NullPointerException.
                    listener.click(photoUriN);
                } else {
                    listener.clickAdd();
                }
            }
        });
        // Returning true marks every long press as handled, so a long press is never followed by a
        // click.
        holder.binding.cardItem.setOnLongClickListener(v -> true);

        if (isDelMode() && position != 0) {
            holder.binding.ivDel.setVisibility(View.VISIBLE);
        } else {
            holder.binding.ivDel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    protected static class VH extends RecyclerView.ViewHolder {
        protected ItemPhotoBinding binding;

        public VH(ItemPhotoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Moves one element by adjacent swaps, shifting the rows in between by one. For example,
     * moving 1 to 3 swaps (1,2) and then (2,3), so the items that were at 2 and 3 end up at 1 and
     * 2. The new order stays in memory until saveOrders runs.
     */
    public void itemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public void saveOrders() {
        new CustomPhotoUtils().saveOrders(context, list);
    }

    private MyPhotoListener listener;

    public void setListener(MyPhotoListener listener) {
        this.listener = listener;
    }
}
