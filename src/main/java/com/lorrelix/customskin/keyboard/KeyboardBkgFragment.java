/*
 * Builds a fixed list of background entries once per instance and shows them as a four-column grid
 * of preview tiles. Three action tiles labelled camera, gallery and online come first, then the
 * bundled pictures, the solid colours and the gradients. A tap moves the selection, remembering
 * the one before it, and passes the entry to the host. restoreSelection steps back to the
 * remembered entry, and onCustomImageSet makes the current pick the one to step back to.
 */
package com.lorrelix.customskin.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.model.KeyboardBkgInfo;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.KeyboardSkin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's background page: the camera, the gallery, online pictures, the bundled pictures
 * (assets custom_bkg/), solid colours and gradients. A pick goes to the host
 * (OnKeyboardBkgListener); a pick that opens another screen is undone by restoreSelection when
 * that screen brings nothing back.
 */
public class KeyboardBkgFragment extends Fragment {
    private static final String ASSET_DIR = "custom_bkg";
    private static final int[] COLORS = {0xFF000000, 0xFFFFFFFF, 0xFF1790F3, 0xFFE53935, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA};
    /**
     * Each pair is drawn top to bottom by the preview.
     */
    private static final int[][] GRADIENTS = {{0xFF1790F3, 0xFF8E24AA}, {0xFFFDD835, 0xFFE53935}, {0xFF43A047, 0xFF000000}};

    public interface OnKeyboardBkgListener {
        void onKeyboardBkgSelected(KeyboardBkgInfo info, boolean stayInSetting);
    }

    private final List<KeyboardBkgInfo> items = new ArrayList<>();
    private OnKeyboardBkgListener listener;
    private KeyboardSkin keyboardSkin;
    private RecyclerView recyclerView;
    /**
     * -1 means nothing selected; previous is the pick to fall back on when a screen opened by the
     * current pick comes back empty.
     */
    private int selected = -1;
    private int previous = -1;

    public static KeyboardBkgFragment newInstance() {
        return new KeyboardBkgFragment();
    }

    public void setKeyboardSkin(KeyboardSkin keyboardSkin) {
        this.keyboardSkin = keyboardSkin;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnKeyboardBkgListener or this cast throws.
        listener = (OnKeyboardBkgListener) context;
        // Items live on the instance, so attaching again does not add them a second time.
        if (items.isEmpty()) {
            buildItems(context);
        }
    }

    private void buildItems(Context context) {
        // Types 5, 6 and 7 are the camera, gallery and online tiles, as label() names them, and
        // always take positions 0 to 2.
        items.add(new KeyboardBkgInfo(5));
        items.add(new KeyboardBkgInfo(6));
        items.add(new KeyboardBkgInfo(7));
        // A failing asset listing leaves out the bundled pictures and keeps the rest.
        try {
            String[] assets = context.getAssets().list(ASSET_DIR);
            if (assets != null) {
                for (String name : assets) {
                    KeyboardBkgInfo info = new KeyboardBkgInfo(4);
                    info.setName(name);
                    info.setPath(ASSET_DIR + "/" + name);
                    info.setDefaultFontColor(Color.WHITE);
                    items.add(info);
                }
            }
        } catch (IOException ignored) {
        }
        // With two bundled pictures at positions 3 and 4, the colours take positions 5 to 11 and
        // the gradients 12 to 14.
        for (int color : COLORS) {
            KeyboardBkgInfo info = new KeyboardBkgInfo(1);
            // Names come from the colour's hex, so 0xFF1790F3 gives color_ff1790f3.
            info.setName("color_" + Integer.toHexString(color));
            info.setColor(color);
            // Text over a light colour is black and over a dark one white: white gives black text,
            // black gives white.
            info.setDefaultFontColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
            items.add(info);
        }
        for (int[] gradient : GRADIENTS) {
            KeyboardBkgInfo info = new KeyboardBkgInfo(2);
            // A gradient is named after its first colour only.
            info.setName("gradient_" + Integer.toHexString(gradient[0]));
            info.setGradientColor(gradient);
            info.setDefaultFontColor(Color.WHITE);
            items.add(info);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        // An id lets the framework save and restore the list's scroll state.
        recyclerView.setId(R.id.custom_bkg_list);
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        recyclerView.setAdapter(new BkgAdapter());
        return recyclerView;
    }

    public void setPanelHidden(boolean hidden) {
        if (recyclerView != null) {
            int bottom = hidden ? (int) getResources().getDimension(R.dimen.d_80) : 0;
            recyclerView.setPadding(0, 0, 0, bottom);
        }
    }

    private void select(int position) {
        // The old selection is kept before moving, so restoreSelection can return to it; the host
        // is always told stayInSetting false.
        previous = selected;
        selected = position;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        listener.onKeyboardBkgSelected(items.get(position), false);
    }

    /** The pick before the last one is the selection again (its screen brought nothing back). */
    public void restoreSelection() {
        // Only one step back is kept: picking an asset at 3, then the camera at 0, then restoring
        // selects 3 again, and a second restore leaves it there.
        selected = previous;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** The picture of the current background decoded again, for the blur to start from. */
    public void regenerateFuzzyBitmap() {
        KeyboardBkgInfo info = getSelectedInfo();
        // Only type 3 entries have their picture reloaded into the skin.
        if (keyboardSkin != null && info != null && info.getType() == 3) {
            keyboardSkin.setBkg(requireContext(), info.getPath());
        }
    }

    /** A picture came back from the camera, gallery or online screen: its item stays selected. */
    public void onCustomImageSet() {
        // The current pick becomes the fallback, so a later restoreSelection keeps it.
        previous = selected;
    }

    @Nullable
    public KeyboardBkgInfo getSelectedInfo() {
        // An index of -1 or one past the list gives null.
        return selected >= 0 && selected < items.size() ? items.get(selected) : null;
    }

    private Drawable preview(KeyboardBkgInfo info) {
        switch (info.getType()) {
            case 1:
                return new ColorDrawable(info.getColor());
            case 2:
                return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, info.getGradientColor());
            case 4:
                // Bundled pictures are decoded from assets on each bind; a read failure shows a
                // grey tile.
                try (InputStream in = requireContext().getAssets().open(info.getPath())) {
                    return Drawable.createFromStream(in, info.getName());
                } catch (IOException e) {
                    return new ColorDrawable(Color.GRAY);
                }
            default:
                // Action tiles and any other type get a light grey tile and rely on their label.
                return new ColorDrawable(Color.LTGRAY);
        }
    }

    private static int label(int type) {
        switch (type) {
            case 5: return R.string.custom_bkg_camera;
            case 6: return R.string.custom_bkg_gallery;
            case 7: return R.string.custom_bkg_online;
            // Types without a label get 0, which binds as empty text.
            default: return 0;
        }
    }

    private class BkgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Tiles are d_80 tall and as wide as their column, with d_4 margins.
            int size = (int) getResources().getDimension(R.dimen.d_80);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
            int margin = (int) getResources().getDimension(R.dimen.d_4);
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            KeyboardBkgInfo info = items.get(position);
            TextView view = (TextView) holder.itemView;
            view.setBackground(preview(info));
            int label = label(info.getType());
            view.setText(label == 0 ? "" : getString(label));
            view.setTextColor(Color.BLACK);
            // The selected tile is dimmed to 0.6 alpha.
            view.setAlpha(position == selected ? 0.6f : 1f);
            // The position is read at click time, so it stays right after rows shift.
            view.setOnClickListener(v -> select(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
