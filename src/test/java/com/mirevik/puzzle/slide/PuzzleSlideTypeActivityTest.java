/*
 * Exercises the photo pickers on Robolectric's main looper, which each helper drains after acting.
 * The grid puts an add tile at position 0 before the stored photos. A photo tap starts the game
 * with that photo's URI. The add tile opens a sheet whose random, album and camera entries start
 * the game with no data, open the document picker and then the crop screen, or open a camera
 * capture and then the crop screen. Cropped results go to files and CustomPhotoUtils storage,
 * which the edit-mode delete and drag-reorder tests read back.
 */
package com.mirevik.puzzle.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.puzzle.CustomPhotoUtils;
import com.mirevik.puzzle.FileProviderRoots;
import com.mirevik.puzzle.ItemDragCallback;
import com.mirevik.puzzle.MyPhotoAdapter;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.jigsaw.PuzzleJigsawActivity;
import com.mirevik.puzzle.jigsaw.PuzzleJigsawTypeActivity;
import com.mirevik.vo.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import widget.CropActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PuzzleSlideTypeActivityTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Each test gets a new files dir, so FileProvider roots cached by an earlier test are
        // cleared first.
        FileProviderRoots.forget();
    }

    private static <T extends Activity> T open(Class<T> picker) {
        // visible() attaches and lays out the views, without which
        // findViewHolderForAdapterPosition finds no holders; the idle runs work the screen posts
        // while starting.
        T activity = Robolectric.buildActivity(picker).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static void tap(Activity activity, int position) {
        // Clicking then idling lets the sheet, dialog or started intent that the click produces
        // appear before the caller checks it.
        grid(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsTheAddTileThenTheSamplesAndATapOpensTheGameWithThePhoto() {
        PuzzleSlideTypeActivity slide = open(PuzzleSlideTypeActivity.class);
        // One add tile plus the six sample photos that the saved list holds in the reorder test.
        assertEquals(7, grid(slide).getAdapter().getItemCount());
        // Position 1 is the first photo, sample0; grid positions are one past the photo index, as
        // the jigsaw tap at position 2 giving sample1 also shows.
        tap(slide, 1);
        Intent game = shadowOf(slide).getNextStartedActivity();
        assertEquals(SlidingPuzzleActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("android.resource://" + slide.getPackageName() + "/raw/sample0", game.getDataString());

        PuzzleJigsawTypeActivity jigsaw = open(PuzzleJigsawTypeActivity.class);
        tap(jigsaw, 2);
        game = shadowOf(jigsaw).getNextStartedActivity();
        assertEquals(PuzzleJigsawActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getDataString().endsWith("/raw/sample1"));

        // The add tile's sheet: random opens the game with no photo.
        tap(jigsaw, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_type_random).performClick();
        game = shadowOf(jigsaw).getNextStartedActivity();
        assertEquals(PuzzleJigsawActivity.class.getName(), game.getComponent().getClassName());
        assertNull(game.getData());
    }

    @Test
    public void albumPhotoIsCroppedSavedAndAddedThenDeletedInEditMode() throws Exception {
        PuzzleSlideTypeActivity activity = open(PuzzleSlideTypeActivity.class);
        tap(activity, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_type_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.getAction());
        Uri picked = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/sample3");
        // The result hands back a raw resource URI as the chosen document, which the screen passes
        // on as the crop source.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getParcelableExtra("srcUri"));
        // The crop screen itself writes the cut to destUri.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The crop button's OK result intent is then delivered to the picker as the crop request's
        // result.
        cropper.findViewById(R.id.btn_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        List<PhotoItem> saved = new CustomPhotoUtils().loadData(activity);
        // The new photo is appended after the six samples in storage, and its file in the files
        // dir is non-empty.
        assertEquals(7, saved.size());
        PhotoItem added = saved.get(6);
        File file = new File(activity.getFilesDir(), added.getFileName());
        assertTrue(file.length() > 0);
        // The grid now shows eight tiles: the add tile and seven photos.
        assertEquals(8, grid(activity).getAdapter().getItemCount());

        // Edit mode: the badges show, a tap asks, then the entry and its file go.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_edit_mode).isVisible());
        // Triggers the toolbar's edit-mode item as a menu press would.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit_mode, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder tile = grid(activity).findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, tile.itemView.findViewById(R.id.iv_del).getVisibility());
        // The assertions that follow treat grid position 1 as the new photo, since deleting it
        // removes the new file even though storage lists that photo last.
        tap(activity, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes the entry from storage and deletes its file, taking both counts back
        // by one.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(6, new CustomPhotoUtils().loadData(activity).size());
        assertEquals(7, grid(activity).getAdapter().getItemCount());

        // The add tile is never removed.
        tap(activity, 0);
        Dialog last = ShadowDialog.getLatestDialog();
        // Either the add tile made no new dialog, or the one it made is not showing.
        assertTrue(last == confirm || !last.isShowing());
        assertEquals(7, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void dragReorderIsSavedAndTheAddTileStaysFirst() {
        PuzzleSlideTypeActivity activity = open(PuzzleSlideTypeActivity.class);
        RecyclerView grid = grid(activity);
        MyPhotoAdapter adapter = (MyPhotoAdapter) grid.getAdapter();
        ItemDragCallback callback = new ItemDragCallback(adapter);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(1);

        // A move onto the add tile is refused, and the add tile reports no movement flags, so it
        // can neither be dropped on nor dragged.
        assertFalse(callback.onMove(grid, first, grid.findViewHolderForAdapterPosition(0)));
        assertEquals(0, callback.getMovementFlags(grid, grid.findViewHolderForAdapterPosition(0)));
        // Moving from grid 1 to grid 3 maps to storage 0 to 2: sample0 lands after sample1 and
        // sample2, the order asserted below.
        assertTrue(callback.onMove(grid, first, grid.findViewHolderForAdapterPosition(3)));
        // The saved order is read only after the drag ends, which is where this flow expects the
        // new order to be persisted.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);

        List<PhotoItem> saved = new CustomPhotoUtils().loadData(activity);
        assertEquals("sample1", saved.get(0).getFileName());
        assertEquals("sample2", saved.get(1).getFileName());
        assertEquals("sample0", saved.get(2).getFileName());
        assertEquals(6, saved.size());
    }

    @Test
    public void cameraTakesThePictureIntoAProviderUriThenCropsItAfterARecreationToo() {
        // The controller is kept so the activity can be recreated while the camera is out.
        ActivityController<PuzzleSlideTypeActivity> controller = Robolectric.buildActivity(PuzzleSlideTypeActivity.class).setup().visible();
        PuzzleSlideTypeActivity activity = controller.get();
        tap(activity, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_type_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content scheme shows the camera gets a provider URI rather than a file path.
        assertEquals("content", output.getScheme());

        // The screen may be recreated while the camera is open.
        activity = controller.recreate().get();
        // The result goes to the new activity's registry under the old request code; the crop
        // source still matching the capture URI shows that URI outlives the recreation.
        activity.getActivityResultRegistry().dispatchResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(output, crop.getParcelableExtra("srcUri"));
    }
}
