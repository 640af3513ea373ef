package com.lorrelix.pic.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.model.Gif;
import com.lorrelix.softkeyboard.sa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The GIF board over the keys: the GIFs sent lately (files in files/gif_recent, newest first) in
 * a grid; a tap sends the GIF through the keyboard.
 */
public class GifBoardView extends FrameLayout {
    public GifBoardView(Context context) {
        super(context);
        setId(R.id.gif_board_root);
        setBackgroundColor(0xFFF1F3F4);
    }

    private static File getRecentDir(Context context) {
        return new File(context.getFilesDir(), "gif_recent");
    }

    public void bind(GifBoardView view, ExpressionEventListener listener, int height) {
        view.showMatching(listener, height, "");
    }

    /** Shows the recent GIFs whose file names contain the query ("" for all). */
    public void showMatching(ExpressionEventListener listener, int height, String query) {
        GifBoardView view = this;
        view.removeAllViews();
        File[] files = getRecentDir(getContext()).listFiles();
        List<File> gifs = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().toLowerCase(Locale.ROOT).contains(query)) {
                gifs.add(file);
            }
        }
        gifs.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        if (gifs.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.gif_board_empty);
            empty.setGravity(android.view.Gravity.CENTER);
            view.addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return;
        }
        RecyclerView grid = new RecyclerView(getContext());
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        int cell = Math.max(height / 3, 1);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                File file = gifs.get(position);
                ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                holder.itemView.setOnClickListener(v -> listener.onGifClick(new Gif(file)));
            }

            @Override
            public int getItemCount() {
                return gifs.size();
            }
        });
        view.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
