/*
 * Lists the sticker albums on disk so the user can reorder them by dragging and delete them with a
 * row button. The albums load off the main thread into one list, which the adapter reads and which
 * both the drag callback and deleteAlbum change in place; both also set changed. When the screen
 * is destroyed with changed set, the list order is written to the DB, a prefs flag is raised and
 * an AlbumIconInitializer event carries a copy of the albums. A screen opened and left untouched
 * saves nothing.
 */
package com.lorrelix.pic.expression;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.softkeyboard.sa.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dragsort.ItemTouchAdapter;
import dragsort.ItemTouchCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The sticker albums of the keyboard: drag one to move it, delete one with its button. The order
 * is saved and the keyboard's gallery reloaded when the screen closes.
 */
public class ExpressionManagerActivity extends BaseActivity {
    /**
     * The one list behind the adapter, the drag moves and the deletes; it starts empty and is
     * filled when the disk albums arrive.
     */
    private final List<GifAlbum> albums = new ArrayList<>();
    /**
     * Set by any move or delete; onDestroy saves only when it is set.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        int rowHeight = (int) getResources().getDimension(R.dimen.d_56);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                // Children are added in a fixed order: the icon (index 0, a square rowHeight
                // wide), the title (1, taking the spare width) and the delete button (2).
                // onBindViewHolder reaches them by these indexes.
                row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(rowHeight, rowHeight));
                row.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                TextView delete = new TextView(parent.getContext());
                delete.setText(R.string.emoji_style_delete);
                delete.setGravity(Gravity.CENTER);
                delete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expression_delete, 0, 0, 0);
                delete.setPadding(0, 0, rowHeight / 4, 0);
                row.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight));
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                GifAlbum album = albums.get(position);
                LinearLayout row = (LinearLayout) holder.itemView;
                // The icon is icon.png in the album's folder under the expression directory. When
                // that file is missing the image is set to null, so a recycled row does not keep
                // another album's icon.
                File icon = new File(ExpressionFileUtil.getExpressionDir(ExpressionManagerActivity.this) + "/" + album.getName() + "/icon.png");
                ((ImageView) row.getChildAt(0)).setImageURI(icon.exists() ? Uri.fromFile(icon) : null);
                ((TextView) row.getChildAt(1)).setText(album.getTitle() != null ? album.getTitle() : album.getName());
                // The position is read at click time rather than bound here, because moves and
                // deletes shift rows without rebinding them. It is -1 while the row is being
                // removed, which deleteAlbum ignores.
                row.getChildAt(2).setOnClickListener(v -> deleteAlbum(holder.getAdapterPosition(), this));
            }

            @Override
            public int getItemCount() {
                return albums.size();
            }
        };
        list.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchAdapter() {
            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Removing and then inserting moves one album and shifts those between: [A, B, C]
                // moved from 0 to 2 gives [B, C, A].
                albums.add(toPosition, albums.remove(fromPosition));
                adapter.notifyItemMoved(fromPosition, toPosition);
                changed = true;
                return true;
            }
        })).attachToRecyclerView(list);
        setContentView(LorrelixToolbar.withTitle(this, R.string.pic_manage_title, list));
        ExpressionAlbumManager.getInstance(this).observeDiskAlbums(this, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<GifAlbum>>() {
                    @Override
                    public void onNext(List<GifAlbum> loaded) {
                        // Rows appear only once this arrives; until then the list shows nothing.
                        albums.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void deleteAlbum(int position, RecyclerView.Adapter<?> adapter) {
        // Drops the -1 a row reports while it is being removed, and any position past the end.
        if (position < 0 || position >= albums.size()) {
            return;
        }
        // The row leaves the list and the adapter first; then the album's recent entries, its
        // folder and its DB row are dealt with.
        GifAlbum album = albums.remove(position);
        adapter.notifyItemRemoved(position);
        GifRecent.INSTANCE.onAlbumsDeleted(Collections.singletonList(album));
        ExpressionAlbumManager.deleteAlbumDir(this, album.getName());
        ExpressionAlbumManager.getInstance(this).saveAlbumToDb(this, album);
        changed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (changed) {
            ExpressionDbHelper.updatePositions(this, albums);
            PrefsUtils.putBoolean(this, "IS_EXPRESSION_UPDATED", true);
            // The event gets a copy, so later changes to albums do not reach its receivers.
            EventBus.getDefault().post(new AlbumIconInitializer(this, new ArrayList<>(albums)));
        }
    }
}
