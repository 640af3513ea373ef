/*
 * Fills an album grid with one optional full-width leading cell, followed by one image cell per
 * gif. headerCount is 1 when there is a header view, or 1 when the recent list is empty, and 0
 * otherwise. getItemViewType, onBindViewHolder and getItemCount all offset gif positions by it.
 * The span lookup that setLayoutManager installs makes every non-gif cell as wide as spanCount, so
 * setSpanCount should match the grid's column count. Gifs with an ad show a placeholder and call
 * onAddClick when tapped. The others load their file and call onGifClick.
 */
package com.lorrelix.pic.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorrelix.pic.model.Gif;
import com.lorrelix.softkeyboard.sa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of one album grid: the album's header view (if any) over the whole row, then one
 * image per gif. An empty recent list shows a hint in the board's text colour; the sticker-pack ad
 * cell asks to add its pack.
 */
public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_HEADER is the album's header view, TYPE_GIF one gif, and TYPE_EMPTY the hint for an
     * empty recent list.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GIF = 1;
    private static final int TYPE_EMPTY = 2;

    public interface OnGifClickListener {
        void onGifClick(Gif gif);

        void onAddClick();
    }

    private final Context context;
    private final int width;
    private final View headerView;
    private final int tintColor;
    private List<Gif> gifs;
    private boolean isRecent;
    /**
     * Read by the span lookup at layout time; the default of 1 makes full-width cells take one
     * column.
     */
    private int spanCount = 1;
    private OnGifClickListener listener;

    public GifAdapter(Context context, List<Gif> gifs, int width, View headerView, int tintColor) {
        this.context = context;
        this.gifs = gifs;
        this.width = width;
        this.headerView = headerView;
        this.tintColor = tintColor;
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With spanCount 4, the header or hint fills a row of 4 and each gif takes 1.
                return getItemViewType(position) == TYPE_GIF ? 1 : spanCount;
            }
        });
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setOnGifClickListener(OnGifClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<Gif> gifs, boolean isRecent) {
        // Null becomes an empty list, so headerCount and getItemCount never read null.
        this.gifs = gifs == null ? new ArrayList<>() : gifs;
        this.isRecent = isRecent;
        notifyDataSetChanged();
    }

    private int headerCount() {
        // A header view wins: with a header, an empty recent list shows no hint. Without one,
        // isRecent with no gifs gives 1 item (the hint), and 3 gifs give 3 items.
        return headerView != null ? 1 : (isRecent && gifs.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return headerView != null ? TYPE_HEADER : TYPE_EMPTY;
        }
        return TYPE_GIF;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            // The same header view instance is reused for every new holder. A view can have only
            // one parent, so it is detached first, or adding it again would throw
            // IllegalStateException.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            view = headerView;
        } else if (viewType == TYPE_EMPTY) {
            TextView hint = new TextView(context);
            hint.setText(R.string.gif_board_empty);
            hint.setTextColor(tintColor);
            hint.setGravity(Gravity.CENTER);
            // The hint sits a tenth of the width below the top.
            hint.setPadding(0, width / 10, 0, 0);
            view = hint;
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ItemSizingKt.applyItemSize(image, width);
            view = image;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and hint cells have nothing to bind.
        if (getItemViewType(position) != TYPE_GIF) {
            return;
        }
        // Subtracts the leading cell: with a header, position 1 is gifs[0].
        Gif gif = gifs.get(position - headerCount());
        ImageView image = (ImageView) holder.itemView;
        if (gif.getAd() != null) {
            // Clearing cancels any earlier Glide load on this recycled view, so that load cannot
            // replace the placeholder later.
            Glide.with(context).clear(image);
            image.setImageResource(R.drawable.place_holder);
            image.setOnClickListener(v -> {
                // Without a listener, the tap does nothing.
                if (listener != null) {
                    listener.onAddClick();
                }
            });
            return;
        }
        Glide.with(context).load(gif.getFile()).placeholder(R.drawable.place_holder).into(image);
        image.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGifClick(gif);
            }
        });
    }

    @Override
    public int getItemCount() {
        return headerCount() + gifs.size();
    }
}
