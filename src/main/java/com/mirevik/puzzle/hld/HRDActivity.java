/*
 * Hosts the board view, loads the level list through MapLoader and lets the user pick, play and
 * export levels. currentGameIndex is the state shared by start-up, the level sheet and the export
 * action: the delayed start loads its game into the view, a tap in the sheet changes it and
 * reloads the pieces, and export names its file after that game's id. Winning raises a dialog that
 * either reopens the level sheet or closes the screen with a slide transition.
 */
package com.mirevik.puzzle.hld;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mirevik.puzzle.AdActivity;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.ActivityHrdBinding;
import com.mirevik.puzzle.databinding.DialogHrdLevelBinding;
import com.mirevik.puzzle.databinding.DialogHrdLevelItemBinding;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HRDActivity extends AdActivity {
    private ActivityHrdBinding binding;
    String[] levelNames;
    boolean isPlay = false;
    /**
     * Replaced in onCreate by the MapLoader list; its order gives the level indexes used by the
     * sheet and the thumbnail names.
     */
    List<Game> games = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shared menu resource; only the level and print items are made visible here.
        getMenuInflater().inflate(R.menu.menu_all, menu);
        menu.findItem(R.id.action_level).setVisible(true);
        menu.findItem(R.id.action_print).setVisible(true);
        return true;
    }

    int currentGameIndex = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_level) {
            showLevelDialog();
            return true;
        } else if(item.getItemId() == R.id.action_print){
            // Writes the board as vector XML to the app's private files directory as hrd_<id>.xml;
            // FileOutputStream truncates an earlier file for the same level. An IOException is
            // only printed, and this branch falls through to the superclass call instead of
            // returning true.
            String svg=binding.vGame.exportSVG();
            File file=new File(getFilesDir(),"hrd_"+games.get(currentGameIndex).getId()+".xml");
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
                writer.write(svg);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHrdBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.appBar.toolbar.setTitle(R.string.puzzle_shape_hrd);

        games = MapLoader.read();
        // One label per game, in the same order as games.
        levelNames = new String[games.size()];
        String[] difficulties = getResources().getStringArray(R.array.hexagon_number_difficulty);
        for (int i = 0; i < levelNames.length; i++) {
            Game game = games.get(i);
            String title = ".";

            String difficulty;
            // The step count picks the difficulty label: under 100 the first, 100 to 119 the
            // second, 120 and above the third, e.g. 110 gives difficulties[1]; the array needs at
            // least three entries.
            if (game.getSetpCount() < 100) {
                difficulty = difficulties[0];
            } else if (game.getSetpCount() < 120) {
                difficulty = difficulties[1];
            } else {
                difficulty = difficulties[2];
            }

            // Gives e.g. "3 . <difficulty> --- 110"; MessageFormat formats numbers with locale
            // grouping, so counts of 1000 or more gain a separator.
            levelNames[i] = MessageFormat.format("{0} " + title + " {1} --- {2}", i, difficulty, game.getSetpCount());
        }

        // init reads the view's width and height, so the first level is set up after a 500 ms
        // delay rather than directly here; init must come before initData, which uses the cell
        // size init computes.
        binding.vGame.postDelayed(new Runnable() {
            @Override
            public void run() {
                Piece[] pieces = games.get(currentGameIndex).getPieces();
                binding.vGame.init(() -> showSuccessFulDialog());
                binding.vGame.initData(pieces);
            }
        }, 500);
    }

    /**
     * Not cancelable, so the user must choose: restart reopens the level sheet, cancel leaves the
     * screen.
     */
    protected void showSuccessFulDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.complete)//设置对话框的标题
                .setPositiveButton(R.string.restart, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    showLevelDialog();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    finish();
                    overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
                })
                .setCancelable(false).create();
        dialog.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
    }

    /**
     * Bottom sheet with a three-column grid of level thumbnails; picking one replaces the pieces
     * in the board view.
     */
    private void showLevelDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        DialogHrdLevelBinding bind = DialogHrdLevelBinding.inflate(getLayoutInflater(), null, false);
        dialog.setContentView(bind.getRoot());
        // The inflated root has the sheet container as parent only after setContentView, so this
        // must follow it.
        View parent = (View) bind.getRoot().getParent();
        parent.setBackgroundResource(R.drawable.dialog_control_background);
        bind.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        bind.recyclerView.setAdapter(new RecyclerView.Adapter<VH>() {
            @NonNull
            @Override
            public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new VH(DialogHrdLevelItemBinding.inflate(getLayoutInflater(), parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull VH holder, int position) {
                // Looks up a drawable named hrd_<position>, so one must exist for every index in
                // games; getIdentifier returns 0 when the name is missing.
                Drawable drawable = ContextCompat.getDrawable(getBaseContext(), getResources().getIdentifier("hrd_" + holder.getAdapterPosition(), "drawable", getPackageName()));
                holder.binding.iv.setImageDrawable(drawable);

                holder.binding.cardItem.setOnClickListener(v -> {
                    // The position is read at click time rather than captured at bind time.
                    currentGameIndex = holder.getAdapterPosition();
                    // Rebuilds the board rectangles from the chosen game's pieces and redraws.
                    binding.vGame.initData(games.get(currentGameIndex).getPieces());
                    dialog.cancel();
                });
            }

            @Override
            public int getItemCount() {
                return games.size();
            }
        });

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.<View>from((View) bind.getRoot().getParent());
        // Measured with an unspecified size so the peek height matches the full content height;
        // the expanded state then opens the sheet fully.
        bind.getRoot().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        behavior.setPeekHeight(bind.getRoot().getMeasuredHeight());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

    /**
     * Holds the item binding so onBindViewHolder can reach its image and card.
     */
    class VH extends RecyclerView.ViewHolder {
        DialogHrdLevelItemBinding binding;

        public VH(@NonNull DialogHrdLevelItemBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }
    }
}
