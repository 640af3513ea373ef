/*
 * Shows a board of GIFs: a scrolling row of tabs over a content frame that holds either a
 * three-column grid or an empty-state text. Recent GIFs are read from the recent folder and sorted
 * newest first. Category and search GIFs are listed by the server, downloaded on an io thread into
 * cacheDir/gif_list and shown on the main thread. Each show replaces whatever the content held
 * before, and a tapped GIF is copied into the recent folder through GifRecent and passed to the
 * listener.
 */
package com.lorrelix.pic.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.GifListEntity;
import com.lorrelix.api.model.GifTypeEntity;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.expression.GifRecent;
import com.lorrelix.pic.model.Gif;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.FileCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * The GIF board over the keys: a row of tabs (recent, the GIF categories the server offers as the
 * keyboard cached them in cacheDir/gifType, search) over a grid of GIFs; a tap sends the GIF
 * through the keyboard. Recent GIFs are those kept in GifRecent's folder (newest first); a GIF of
 * a category or a search is fetched from the server and kept there once sent.
 */
public class GifBoardView extends LinearLayout {
    private final FrameLayout content;

    public GifBoardView(Context context) {
        super(context);
        setId(R.id.gif_board_root);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF1F3F4);
        content = new FrameLayout(context);
        // The content frame takes all the height the tab row leaves.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private static File getRecentDir(Context context) {
        return new File(ExpressionFileUtil.getExpressionDir(context), GifRecent.RECENT_FOLDER);
    }

    /**
     * Adds the tab row at index 0 of the given view, above its content, and opens that view on the
     * recent GIFs. The recent tab and each category tab load into that view; the search tab hides
     * the board and asks the keyboard for GIF search.
     */
    public void bind(GifBoardView view, LorrelixSoftKeyboard keyboard, int height) {
        LinearLayout tabs = new LinearLayout(getContext());
        tabs.addView(tab(getContext().getString(R.string.gif_tab_recent), v -> view.showMatching(keyboard, height, "")));
        for (GifTypeEntity.GifType type : cachedTypes(keyboard)) {
            tabs.addView(tab(type.getName(), v -> view.showServerGifs(keyboard, height, type.getName(), null)));
        }
        tabs.addView(tab(getContext().getString(R.string.gif_search_hint), v -> {
            keyboard.hideGifBoard();
            keyboard.showGifSearch();
        }));
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(tabs);
        view.addView(scroll, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        view.showMatching(keyboard, height, "");
    }

    private static List<GifTypeEntity.GifType> cachedTypes(Context context) {
        try {
            // Any failure in reading the cache ends in the catch: a missing file, an object of
            // another type or a null. With no types, only the recent and search tabs are made.
            GifTypeEntity cached = (GifTypeEntity) FileCacheUtil.readObject(context.getCacheDir().getAbsolutePath() + "/gifType");
            if (cached.getData() != null) {
                return cached.getData();
            }
        } catch (Exception e) {
            // not fetched yet
        }
        return new ArrayList<>();
    }

    private TextView tab(String label, OnClickListener onClick) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setTextColor(0xFF202124);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(32, 24, 32, 24);
        tab.setOnClickListener(onClick);
        return tab;
    }

    /** Shows the recent GIFs whose file names contain the query ("" for all). */
    public void showMatching(ExpressionEventListener listener, int height, String query) {
        // listFiles gives null when the folder is missing; that is read as no files, which shows
        // the empty text.
        File[] files = getRecentDir(getContext()).listFiles();
        List<File> gifs = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            // File names are lower-cased before the test, so only a lower-case query can match:
            // "Cat" finds nothing, while "cat" finds "Cat.gif".
            if (file.getName().toLowerCase(Locale.ROOT).contains(query)) {
                gifs.add(file);
            }
        }
        // Newest first: b goes before a when b was modified later.
        gifs.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        showGifs(listener, height, gifs, R.string.gif_board_empty);
    }

    /** Shows the GIFs the server lists for a category (type) or search words (query). */
    public void showServerGifs(ExpressionEventListener listener, int height, String type, String query) {
        File dir = new File(getContext().getCacheDir(), "gif_list");
        // An error in the listing or in any download shows the empty search text instead of a
        // partial grid.
        ApiClient.getApi().getGifList(type, query)
                .subscribeOn(Schedulers.io())
                .map(entity -> {
                    List<File> gifs = new ArrayList<>();
                    // Downloads run here on the io thread, one blocking call per GIF, so the list
                    // reaches the main thread only once every file is written.
                    dir.mkdirs();
                    for (GifListEntity.GifItem item : entity.getData()) {
                        // Only the last segment of the item's name is kept, so each file lands
                        // directly in gif_list; a GIF with the same name overwrites the one
                        // already there.
                        File file = new File(dir, new File(item.getName()).getName());
                        byte[] bytes = ApiClient.getApi().downloadFile(item.getUrl()).map(ResponseBody::bytes).blockingFirst();
                        try (OutputStream out = new FileOutputStream(file)) {
                            out.write(bytes);
                        }
                        gifs.add(file);
                    }
                    return gifs;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(gifs -> showGifs(listener, height, gifs, R.string.search_empty_text),
                        error -> showGifs(listener, height, new ArrayList<>(), R.string.search_empty_text));
    }

    private void showGifs(ExpressionEventListener listener, int height, List<File> gifs, int emptyText) {
        // Whatever was shown before, grid or empty text, is dropped first.
        content.removeAllViews();
        if (gifs.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText(emptyText);
            empty.setGravity(Gravity.CENTER);
            content.addView(empty, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return;
        }
        RecyclerView grid = new RecyclerView(getContext());
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Cells are a third of the given height and never below 1 pixel: a height of 600 gives
        // 200-pixel cells, and a height of 0 gives 1.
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
                holder.itemView.setOnClickListener(v -> {
                    // a GIF sent is kept in the recent folder, which the recent tab shows
                    File recent = GifRecent.INSTANCE.saveToRecent(file.getName(), file);
                    // saveToRecent may return null, and then the GIF is sent from the file it was
                    // shown from.
                    listener.onGifClick(new Gif(recent != null ? recent : file));
                });
            }

            @Override
            public int getItemCount() {
                return gifs.size();
            }
        });
        content.addView(grid, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
