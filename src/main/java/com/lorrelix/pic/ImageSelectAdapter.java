/*
 * Shows a list of GridImageItem as image cells of height cellSize, each loaded by Glide. Tapping a
 * cell flips the item's isSelected and rebinds that cell so its alpha follows. It then passes the
 * item to OnSelectionChanged, which lets the screen keep its own selected list. getItems returns
 * the adapter's own list, so drag code can reorder it in place.
 */
package com.lorrelix.pic;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorrelix.pic.model.GridImageItem;

import java.util.ArrayList;
import java.util.List;

/** A grid of images to pick for deleting: a tap ticks or unticks one (a ticked one is dimmed). */
public class ImageSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSelectionChanged {
        void onChanged(GridImageItem item);
    }

    /**
     * The cell height, also used for padding: a tenth on each side, so 270 gives 27 pixels.
     */
    private final int cellSize;
    private final OnSelectionChanged listener;
    private List<GridImageItem> items = new ArrayList<>();

    public ImageSelectAdapter(int cellSize, OnSelectionChanged listener) {
        this.cellSize = cellSize;
        this.listener = listener;
    }

    public void setItems(List<GridImageItem> items) {
        // Null becomes an empty list, so getItemCount and onBindViewHolder always have a list to
        // read.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public List<GridImageItem> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(cellSize / 10, cellSize / 10, cellSize / 10, cellSize / 10);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridImageItem item = items.get(position);
        ImageView image = (ImageView) holder.itemView;
        Glide.with(image).load(item.getmFile()).into(image);
        // Ticked items show at 0.4 alpha, others at full opacity.
        image.setAlpha(item.isSelected ? 0.4f : 1f);
        image.setOnClickListener(v -> {
            item.isSelected = !item.isSelected;
            // Uses the holder's current position rather than the bound one, because a drag can
            // move the cell without rebinding it.
            notifyItemChanged(holder.getAdapterPosition());
            // Called after the flip, so the listener sees the new isSelected value.
            listener.onChanged(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
