/*
 * Lists the default font and each file under assets/fonts as a two-column grid of sample texts,
 * each drawn in its own typeface, followed by one full-width spacer row. A tap stores the font
 * name in the ColorSkin (null for the default), rebinds every row so the highlight moves, and
 * passes the typeface to the host activity. setPanelHidden resizes only the spacer row.
 */
package com.lorrelix.customskin.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.ColorSkin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The font page of the custom skin editor: the default font and the fonts under assets/fonts, each
 * shown in itself. A pick is kept in the colour skin (font name, none for the default) and given to
 * the host, which must implement OnFontSelectListener.
 */
public class FontFragment extends Fragment {

    public interface OnFontSelectListener {
        void onTypefaceSelected(@NonNull Typeface typeface);
    }

    /**
     * Position 0 holds null for the default font, then one asset file name per row; the adapter
     * adds a spacer row at index fonts.size().
     */
    private final List<String> fonts = new ArrayList<>();
    private ColorSkin colorSkin;
    private int spacerHeight;
    private RecyclerView list;

    public static FontFragment newInstance() {
        return new FontFragment();
    }

    public void setColorSkin(ColorSkin colorSkin) {
        this.colorSkin = colorSkin;
    }

    /** With the preview panel hidden, a spacer keeps the last fonts clear of the floating button. */
    public void setPanelHidden(boolean hidden) {
        // The height is stored even before the view exists, so the spacer's first bind picks it
        // up.
        spacerHeight = hidden ? (int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_80) : 0;
        if (list != null) {
            // Only the spacer row is rebound; its position equals the font count.
            list.getAdapter().notifyItemChanged(fonts.size());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Cleared first so a recreated view does not list the fonts twice.
        fonts.clear();
        fonts.add(null);
        try {
            // If the asset listing fails, only the default entry remains.
            String[] files = context.getAssets().list("fonts");
            if (files != null) {
                for (String name : files) {
                    fonts.add(name);
                }
            }
        } catch (IOException ignored) {
        }
        list = new RecyclerView(context);
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The spacer spans both columns: with three font files, positions 0 to 3 are fonts
                // in pairs and position 4 is the spacer across the full width.
                return position == fonts.size() ? 2 : 1;
            }
        });
        list.setLayoutManager(manager);
        list.setAdapter(new FontAdapter());
        return list;
    }

    private Typeface typefaceOf(String font) {
        // A null name maps to Typeface.DEFAULT; any other name is read from assets/fonts on each
        // call.
        return font == null ? Typeface.DEFAULT : Typeface.createFromAsset(requireContext().getAssets(), "fonts/" + font);
    }

    private void select(String font) {
        if (colorSkin != null) {
            colorSkin.setFontName(font);
        }
        // Every row is rebound because both the old and the new highlight change; the host
        // activity must implement OnFontSelectListener or the cast below throws.
        list.getAdapter().notifyDataSetChanged();
        ((OnFontSelectListener) requireActivity()).onTypefaceSelected(typefaceOf(font));
    }

    private class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // View type 1 is the spacer, 0 a font sample.
            return position == fonts.size() ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = viewType == 1 ? new View(parent.getContext()) : new TextView(parent.getContext());
            // The spacer starts at zero height; binding sets its real height.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (viewType == 0) {
                TextView text = (TextView) view;
                text.setGravity(Gravity.CENTER);
                text.setTextSize(18);
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_80)));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == fonts.size()) {
                holder.itemView.getLayoutParams().height = spacerHeight;
                holder.itemView.requestLayout();
                return;
            }
            String font = fonts.get(position);
            TextView text = (TextView) holder.itemView;
            // The default row shows its own label; every other row shows the same sample text in
            // its typeface.
            text.setText(font == null ? getString(R.string.font_default) : getString(R.string.font_sample));
            text.setTypeface(typefaceOf(font));
            // A null font name in the skin matches the default row; any other name matches the row
            // with the equal file name.
            boolean selected = colorSkin != null && (font == null ? colorSkin.getFontName() == null : font.equals(colorSkin.getFontName()));
            text.setTextColor(selected ? 0xFF1790F3 : Color.DKGRAY);
            text.setOnClickListener(v -> select(font));
        }

        @Override
        public int getItemCount() {
            // One more than the fonts, for the spacer.
            return fonts.size() + 1;
        }
    }
}
