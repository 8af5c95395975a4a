/*
 * Shows a vertical list of twelve shape puzzles, each a card with a label and a square icon, and
 * opens the chosen puzzle when its card is tapped. The fragment fills a shared list of
 * NavigateData entries once its view exists. The inner adapter reads that list by position for
 * both binding and item count, so the list is filled before the adapter is attached. Each entry
 * pairs a navigation action id with an argument bundle that is passed straight to the
 * NavController.
 */
package com.mirevik.puzzle.shape;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.puzzle.LineSpacesItemDecoration;
import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.FragmentShapeBinding;
import com.mirevik.puzzle.databinding.ItemMainBinding;

import java.util.ArrayList;
import java.util.List;

public class ShapeFragment extends Fragment {
    FragmentShapeBinding binding;
    List<NavigateData> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentShapeBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment instance can outlive its view, for example when it comes back from the back
        // stack. Clearing first keeps the list at exactly twelve entries instead of growing each
        // time the view is created.
        list.clear();
        // 数据列表
        list.add(new NavigateData(getString(R.string.shape_3l), R.id.action_main_to_shape_3l, R.drawable.ic_jigsaw_3l, null));
        list.add(new NavigateData(getString(R.string.shape_monument), R.id.action_main_to_shape_monument, R.drawable.ic_jigsaw_monument, null));
        list.add(new NavigateData(getString(R.string.shape_fish_net), R.id.action_main_to_shape_fish_net, R.drawable.ic_shape_fishing_net, null));
        list.add(new NavigateData(getString(R.string.shape_cat), R.id.action_main_to_shape_cat, R.drawable.ic_shape_cat, null));
        list.add(new NavigateData(getString(R.string.shape_hexagon), R.id.action_main_to_shape_hexagon, R.drawable.ic_shape_hexagon, null));
        list.add(new NavigateData(getString(R.string.shape_hexagon2), R.id.action_main_to_shape_hexagon_2, R.drawable.ic_shape_hexagon2, null));
        list.add(new NavigateData(getString(R.string.shape_diamond), R.id.action_main_to_shape_diamond, R.drawable.ic_shape_diamond, null));
        list.add(new NavigateData(getString(R.string.shape_tetris), R.id.action_main_to_shape_tetris, R.drawable.ic_shape_tetris, null));
        list.add(new NavigateData(getString(R.string.shape_puzzle_6x6), R.id.action_main_to_shape_puzzle_6x6, R.drawable.ic_shape_puzzle_6x6, null));
        list.add(new NavigateData(getString(R.string.shape_puzzle_8x8), R.id.action_main_to_shape_puzzle_8x8, R.drawable.ic_shape_puzzle_8x8, null));
        list.add(new NavigateData(getString(R.string.shape_puzzle_5), R.id.action_main_to_shape_puzzle_5, R.drawable.ic_shape_puzzle_5, null));
        list.add(new NavigateData(getString(R.string.shape_puzzle_5p), R.id.action_main_to_shape_puzzle_5p, R.drawable.ic_shape_puzzle_5p, null));

        // 设置Adapter
        MyAdapter myAdapter = new MyAdapter();
        binding.recyclerView.setAdapter(myAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The dp8 dimension, converted to whole pixels, becomes the gap the item decoration puts
        // between rows.
        int space = getResources().getDimensionPixelOffset(R.dimen.dp8);
        binding.recyclerView.addItemDecoration(new LineSpacesItemDecoration(space));
    }

    /**
     * Describes one row: the label, the navigation action id to run, the drawable resource for the
     * icon, and the argument bundle given to navigate, which is null for every entry built above.
     */
    static class NavigateData{
        String name;
        int navigateId;
        int imageId;
        Bundle bundle;

        public NavigateData(String name, int navigateId, int imageId, Bundle bundle) {
            this.name = name;
            this.navigateId = navigateId;
            this.imageId = imageId;
            this.bundle = bundle;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNavigateId() {
            return navigateId;
        }

        public void setNavigateId(int navigateId) {
            this.navigateId = navigateId;
        }

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }
    }
    /**
     * Keeps the inflated row binding so onBindViewHolder can reach the text and card views without
     * looking them up again.
     */
    private static class VH extends RecyclerView.ViewHolder {
        private final ItemMainBinding binding;

        public VH(@NonNull ItemMainBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    class MyAdapter extends RecyclerView.Adapter<VH>{
        /**
         * These are square bounds, dp64 in pixels on each side, computed once in the constructor
         * and applied to every row icon so all icons share one size.
         */
        Rect imageBound;
        public MyAdapter(){
            int height = getResources().getDimensionPixelOffset(R.dimen.dp64);
            imageBound = new Rect(0,0,height,height);
        }
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(ItemMainBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            @NonNull NavigateData navigateData = list.get(position);
            // 设置文本信息
            holder.binding.tvItem.setText(navigateData.getName());
            // 设置图像
            Drawable drawable = ContextCompat.getDrawable(requireContext(), navigateData.getImageId());
            // 设置大小
            if (drawable != null){
                // setCompoundDrawables draws the drawable at whatever bounds it already has, so
                // the bounds must be set first. A drawable that fails to load returns null and
                // skips this step.
                drawable.setBounds(imageBound);
                holder.binding.tvItem.setCompoundDrawables(drawable, null, null, null);
            }
            // 设置点击事件
            holder.binding.cardItem.setOnClickListener(v ->
                    Navigation.findNavController(v).navigate(navigateData.getNavigateId(), navigateData.getBundle()));
        }

        @Override
        public int getItemCount() {
            // The row count follows the list size, so an empty list shows no rows and position is
            // always a valid index into the list.
            return list.size();
        }
    }

}
