/*
 * Shows a three-column grid of saved puzzle photos, led by an add tile, and opens the game
 * activity with the tapped photo's uri as intent data. The add tile opens a bottom sheet with
 * three choices: album, camera or a random game. Album and camera results go through a crop
 * screen. Each crop that is saved into app files is added to the grid. photoUri is shared between
 * the camera launch and its callback, and it is kept in the saved state so a recreated activity
 * can still finish the flow.
 */
package com.mirevik.puzzle.slide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mirevik.puzzle.AdActivity;
import com.mirevik.puzzle.CustomPhotoUtils;
import com.mirevik.puzzle.ItemDragCallback;
import com.mirevik.puzzle.MyPhotoAdapter;
import com.mirevik.puzzle.MyPhotoListener;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.ActivityPuzzleJigsawTypeBinding;
import com.mirevik.puzzle.databinding.DialogControlsBinding;
import com.mirevik.vo.PhotoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import widget.CropImageParameter;
import widget.CropImageResultContract;

/**
 * Subclasses can override the protected gameActivity to send photo taps and the random choice to
 * another game screen.
 */
public class PuzzleSlideTypeActivity extends AdActivity {

    /**
     * Holds the grid list, where index 0 is the add tile ("ic_add", true, true) and the saved
     * photos follow.
     */
    private MyPhotoAdapter adapter;
    ActivityPuzzleJigsawTypeBinding binding;

    //从相册选取图片，获取图片的uri，启动裁剪页面
    private final ActivityResultLauncher<String[]> openAlbumActivityResult = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            // OpenDocument delivers null when the picker is dismissed, so nothing is cropped then.
            if (uri != null) {
                // Kept in the field so the crop request and any saved state refer to the same
                // source picture.
                photoUri = uri;
                // The crop writes into this fresh app-file uri, and its result arrives in
                // cropImageActivityResult.
                Uri outUri = createUri();
                cropImageActivityResult.launch(new CropImageParameter(photoUri, outUri, 100, 100, 800, 800, false, false));
            }
        }
    });

    //使用相机获取拍摄的uri，启动裁剪页面
    private final ActivityResultLauncher<Uri> takePictureActivityResult = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean result) {
            // True means the camera wrote its picture into the photoUri that the camera button set
            // before launching.
            if (result) {
                //photoUri 可以传给裁剪页
                Uri outUri = createUri();
                cropImageActivityResult.launch(new CropImageParameter(photoUri, outUri, 100, 100, 800, 800, false, false));
            } else {
                // On failure or cancel the only action is a debug log.
                Log.d("", "error");
            }
        }
    });
    private Uri photoUri;//拍照获取的原uri，从相册选择时获取的原uri

    /**
     * Copies each successful crop into a permanent app file and appends it to the grid.
     */
    private final ActivityResultLauncher<CropImageParameter> cropImageActivityResult = registerForActivityResult(new CropImageResultContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            if (uri != null) {
                // The file is named after the current time in milliseconds, so successive crops
                // get distinct names.
                File photo = new File(getFilesDir(), "jigsaw_" + System.currentTimeMillis() + ".jpg");
                boolean res = new CustomPhotoUtils().savePhoto(PuzzleSlideTypeActivity.this, uri, photo);
                // The grid is only updated when savePhoto reports success, so a failed copy leaves
                // the list unchanged.
                if (res) {
                    // Only the file name is stored, and both flags are false, unlike the add tile.
                    adapter.addPhotoItem(new PhotoItem(photo.getName(), false, false));
                }
            }
        }
    });

    /**
     * Creates an empty IMG_*.jpg temp file in internal storage and wraps it as a content uri
     * through the FileProvider authority, so the camera and crop screens can write into it. It
     * returns null if the file cannot be created.
     */
    private Uri createUri() {
        Uri destinationUri = null;
        File outFile = null;
        try {
            outFile = File.createTempFile("IMG_", ".jpg", getFilesDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (outFile != null) {
            // The authority string must match the provider declared for the app, or getUriForFile
            // throws.
            destinationUri = FileProvider.getUriForFile(this, "com.mirevik.puzzlejigsaw.share.fileProvider", outFile);
        }
        return destinationUri;
    }

    /**
     * The game that a photo tap and the random game open.
     */
    protected Class<? extends Activity> gameActivity() {
        return SlidingPuzzleActivity.class;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu is reused, with reset hidden and the delete-mode toggle shown.
        getMenuInflater().inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_edit_mode).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Rebuilds the list as the add tile followed by whatever loadData returns after resetData.
        if (id == R.id.action_reset) {
            new CustomPhotoUtils().resetData(this);
            List<PhotoItem> list = new ArrayList<>();
            list.add(new PhotoItem("ic_add", true, true));
            list.addAll(new CustomPhotoUtils().loadData(PuzzleSlideTypeActivity.this));
            adapter.setList(list);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount() - 1);
            return true;
        }
        if (id == R.id.action_edit_mode) {
            // The checked flag is toggled by hand and drives delete mode, and the icon swaps
            // between return (editing) and remove (normal).
            item.setChecked(!item.isChecked());
            adapter.setDelMode(item.isChecked());
            if (item.isChecked()) {
                item.setIcon(R.drawable.ic_baseline_keyboard_return_24);
            } else {
                item.setIcon(R.drawable.ic_baseline_remove_24);
            }
            // Rebinding starts at position 1, so the add tile is not redrawn. It covers the
            // remaining getItemCount() - 1 items.
            adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1);
        }
        // The edit-mode branch falls through to super instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, because a camera result can arrive in a recreated
        // activity that still needs the uri.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        binding = ActivityPuzzleJigsawTypeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        binding.recyclerView.setLayoutManager(manager);
        List<PhotoItem> list = new ArrayList<>();
        // The add tile goes first, so clickAdd and the photo positions stay aligned with the
        // adapter's list.
        list.add(new PhotoItem("ic_add", true, true));
        list.addAll(new CustomPhotoUtils().loadData(PuzzleSlideTypeActivity.this));
        adapter = new MyPhotoAdapter(this);
        adapter.setListener(new MyPhotoListener() {
            @Override
            public void clickAdd() {
                showAddDialog();
            }

            @Override
            public void click(Uri uri) {
                // The photo uri is passed as intent data, which the game reads as its board
                // picture.
                Intent intent = new Intent(PuzzleSlideTypeActivity.this, gameActivity());
                intent.setData(uri);
                startActivity(intent);
                overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
            }
        });
        adapter.setList(list);
        // ItemDragCallback handles drag gestures on the grid through the same adapter.
        ItemDragCallback callback = new ItemDragCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);
        binding.recyclerView.setAdapter(adapter);
    }

    private void showAddDialog() {
        //显示谷歌Bottomsheet dialog
        BottomSheetDialog dialog = new BottomSheetDialog(PuzzleSlideTypeActivity.this, R.style.BottomSheetDialogStyle);
        DialogControlsBinding dialogBinding = DialogControlsBinding.inflate(getLayoutInflater(), null, false);
        dialog.setContentView(dialogBinding.getRoot());
        ((ViewGroup) dialogBinding.getRoot().getParent()).setBackgroundResource(R.drawable.dialog_control_background);
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.dp48);
        // All three icons get the same square bounds, because setCompoundDrawables draws nothing
        // useful without explicit bounds.
        Rect newRect = new Rect(0, 0, dimensionPixelOffset, dimensionPixelOffset);
        Drawable randomGame = ContextCompat.getDrawable(this, R.drawable.ic_type_random);
        Drawable camera = ContextCompat.getDrawable(this, R.drawable.ic_type_camera);
        Drawable album = ContextCompat.getDrawable(this, R.drawable.ic_type_album);
        if (randomGame != null) {
            randomGame.setBounds(newRect);
        }
        if (camera != null) {
            camera.setBounds(newRect);
        }
        if (album != null) {
            album.setBounds(newRect);
        }
        // The text size is given in pixels from a dimension resource, so it is not scaled a second
        // time as sp.
        dialogBinding.tvTypeAlbum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.sp20));
        dialogBinding.tvTypeCamera.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.sp20));
        dialogBinding.tvTypeRandom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.sp20));
        dialogBinding.tvTypeAlbum.setCompoundDrawables(album, null, null, null);
        dialogBinding.tvTypeCamera.setCompoundDrawables(camera, null, null, null);
        dialogBinding.tvTypeRandom.setCompoundDrawables(randomGame, null, null, null);
        dialogBinding.tvTypeAlbum.setOnClickListener(v -> {
            openAlbumActivityResult.launch(new String[]{"image/*"});
            dialog.cancel();
        });
        dialogBinding.tvTypeRandom.setOnClickListener(v -> {
            //启动新的页面，传递空的Data
            Intent intent = new Intent(PuzzleSlideTypeActivity.this, gameActivity());
            // Null data is the random-game case: the game then starts with no board picture.
            intent.setData(null);
            startActivity(intent);
            overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
            dialog.cancel();
        });
        dialogBinding.tvTypeCamera.setOnClickListener(v -> {
            // photoUri must be set before launching, because takePictureActivityResult crops from
            // it.
            photoUri = createUri();
            grantUriPermission(getPackageName(), photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureActivityResult.launch(photoUri);
            dialog.cancel();
        });

        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) dialogBinding.getRoot().getParent());
        // Measuring with 0 (UNSPECIFIED) specs gives the content's natural height, which becomes
        // the peek height so the sheet opens showing all three choices.
        dialogBinding.getRoot().measure(0, 0);
        bottomSheetBehavior.setPeekHeight(dialogBinding.getRoot().getMeasuredHeight());
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera callback reads photoUri back, after a recreation too.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished, then the right-slide transition is played.
        finish();
        overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
    }
}
