/*
 * Adapts a fixed header view, the sound pack list and a fixed spacer view for a RecyclerView:
 * position 0 is the header, positions 1..n are pack tiles and position n+1 is the spacer. Tiles
 * are built in code as centred TextViews. The selected pack is drawn blue with white text, and
 * selection is tracked by index in items, not by adapter position. Clicks report that same index
 * along with the pack's VovInfo.
 */
package com.lorrelix.setting.music;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.model.VovInfo;
import com.lorrelix.softkeyboard.sa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound page's list: its settings header, one tile per sound pack (type 2; the packs on the
 * device until the server's list comes), then a spacer. The selected pack is marked.
 */
public class VovAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_SPACER = 3;

    public interface OnVoiceClickListener {
        void onVoiceClick(int location, VovInfo info);
    }

    private final View header;
    private final View spacer;
    private final List<VovInfo> items = new ArrayList<>();
    /**
     * -10 matches no index in items, so no tile is marked until a position is set.
     */
    private int selectedPosition = -10;
    private OnVoiceClickListener listener;

    public VovAdapter(View header, View spacer) {
        this.header = header;
        this.spacer = spacer;
    }

    public void setOnVoiceClickListener(OnVoiceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only fills an empty list, so these defaults never replace items already present; setItems
     * replaces them unconditionally.
     */
    public void setDefaultItems(List<VovInfo> list) {
        if (items.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<VovInfo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 3 items the count is 5: position 0 is the header, 1 to 3 are items and 4 is the
        // spacer.
        return position <= items.size() ? TYPE_ITEM : TYPE_SPACER;
    }

    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header and spacer holders wrap the same View objects that were passed to the
        // constructor.
        View view;
        if (viewType == TYPE_HEADER) {
            view = header;
        } else if (viewType == TYPE_SPACER) {
            view = spacer;
        } else {
            TextView tile = new TextView(parent.getContext());
            int size = (int) parent.getResources().getDimension(R.dimen.d_80);
            tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            tile.setGravity(Gravity.CENTER);
            view = tile;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        // Subtracting the header gives the index into items; selectedPosition and the click
        // callback both use this index.
        int location = position - 1;
        VovInfo info = items.get(location);
        TextView tile = (TextView) holder.itemView;
        tile.setText(info.title != null ? info.title : info.name);
        tile.setBackgroundColor(location == selectedPosition ? 0xFF1790F3 : 0xFFE0E0E0);
        tile.setTextColor(location == selectedPosition ? Color.WHITE : Color.BLACK);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        tile.setOnClickListener(v -> {
            if (listener != null) {
                listener.onVoiceClick(location, info);
            }
        });
    }
}
