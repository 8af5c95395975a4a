/*
 * Home screen that lists the four puzzle modes as cards; tapping a card starts that mode's
 * activity. The list is filled in onCreate before the adapter is attached and is never changed
 * afterwards, so the adapter reads it by position. The toolbar navigation icon opens settings with
 * a right-hand slide animation, while cards open with a left-hand one.
 */
package com.mirevik.puzzle;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.puzzle.databinding.ActivityMainBinding;
import com.mirevik.puzzle.databinding.ItemMainBinding;
import com.mirevik.puzzle.hld.HRDActivity;
import com.mirevik.puzzle.jigsaw.PuzzleJigsawTypeActivity;
import com.mirevik.puzzle.shape.ShapeActivity;
import com.mirevik.puzzle.slide.PuzzleSlideTypeActivity;
import com.mirevik.vo.Item;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    ActivityMainBinding binding;

    /**
     * Rows in display order; each Item carries its title, icon resource and the Intent to start.
     */
    List<Item> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // overridePendingTransition must follow startActivity to apply to that transition.
        binding.toolbar.setNavigationOnClickListener(v -> {
            startActivity(new Intent(this, SettingActivity.class));
            overridePendingTransition(R.anim.view_move_right_show,
                    R.anim.view_move_right_hide);
        });

        // The four menu entries are built once here; list order is the order of the cards.
        list.add(new Item(getString(R.string.puzzle_jigsaw_title), R.drawable.ic_puzzle_jigsaw, new Intent(this, PuzzleJigsawTypeActivity.class)));
        list.add(new Item(getString(R.string.puzzle_slide_title), R.drawable.ic_puzzle_slide, new Intent(this, PuzzleSlideTypeActivity.class)));
        list.add(new Item(getString(R.string.puzzle_shape_title), R.drawable.ic_puzzle_shape, new Intent(this, ShapeActivity.class)));
        list.add(new Item(getString(R.string.puzzle_shape_hrd), R.drawable.hrd_0, new Intent(this, HRDActivity.class)));

        MyAdapter adapter = new MyAdapter();
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int space = getResources().getDimensionPixelOffset(R.dimen.dp8);
        // The dp8 spacing gives outer margins of 8, with a doubled top margin on the first card.
        binding.recyclerView.addItemDecoration(new LineSpacesItemDecoration(space));
    }

    class MyAdapter extends RecyclerView.Adapter<VH> {
        /**
         * One 64dp square shared by every row, so all icons are drawn at the same size.
         */
        Rect imageBound;

        public MyAdapter() {
            int imageSize = getResources().getDimensionPixelOffset(R.dimen.dp64);
            imageBound = new Rect(0, 0, imageSize, imageSize);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemMainBinding bd = ItemMainBinding.inflate(getLayoutInflater(), parent, false);
            return new VH(bd);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Item item = list.get(position);
            holder.binding.tvItem.setText(item.getName());

            // A drawable that cannot be loaded leaves the row without an icon.
            Drawable img = ContextCompat.getDrawable(getBaseContext(), item.getImgId());
            if (img != null) {
                img.setBounds(imageBound);
                // setCompoundDrawables draws by the bounds already set on the drawable, so
                // setBounds must come first.
                holder.binding.tvItem.setCompoundDrawables(img, null, null, null);
            }

            // The listener is replaced on every bind, so a recycled card always opens the Intent
            // of its current row.
            holder.binding.cardItem.setOnClickListener(v -> {
                startActivity(item.getIntent());
                overridePendingTransition(R.anim.view_move_left_show,
                        R.anim.view_move_left_hide);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private static class VH extends RecyclerView.ViewHolder {
        private final ItemMainBinding binding;

        public VH(ItemMainBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
