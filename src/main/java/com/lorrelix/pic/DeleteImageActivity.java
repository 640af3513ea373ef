/*
 * Lists the images of one kind, chosen by type from the DATA_KEY extra, in a four-column grid, to
 * pick and delete. Selection works as in the GIF screen: the adapter flips isSelected, and the
 * callback edits the model's selected list, then calls notifySelectedImages. An ItemTouchHelper
 * lets the user drag cells into a new order. Each move rewrites the adapter's list and marks the
 * sort as modified. Back does not finish right away: it asks the model to save the sort, and only
 * its callback sets custom_saved and finishes. showEditToast(type) may raise a toast event, which
 * is shown as the drag-to-sort hint.
 */
package com.lorrelix.pic;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.pic.model.GridImageItem;
import com.lorrelix.pic.util.DeleteImageModel;
import com.lorrelix.softkeyboard.sa.R;

import java.util.List;

import dragsort.ItemTouchAdapter;
import dragsort.ItemTouchCallback;

/**
 * The images of one kind of the expression board (DATA_KEY: 1 custom, 2 emoji maker, 3 image
 * editor, 4 AI faces), to pick and delete, or drag into another order (saved on leaving). A delete
 * of emoji maker pictures tells the custom emoji page to reload (local broadcast "emoji_maker").
 */
public class DeleteImageActivity extends BaseActivity {
    private static final int COLUMNS = 4;
    private DeleteImageModel model;
    /**
     * Read once in onCreate; it picks what loadLocalImage loads, whether a delete broadcasts, and
     * what saveSort saves.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the extra is missing.
        type = getIntent().getIntExtra("DATA_KEY", 1);
        model = new ViewModelProvider(this).get(DeleteImageModel.class);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        ImageSelectAdapter adapter = new ImageSelectAdapter(getResources().getDisplayMetrics().widthPixels / COLUMNS, item -> {
            List<GridImageItem> selected = model.getSelectedImages().getValue();
            if (item.isSelected) {
                selected.add(item);
            } else {
                selected.remove(item);
            }
            // The list was mutated in place, so the model must republish it to update the delete
            // button.
            model.notifySelectedImages();
        });
        grid.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchAdapter() {
            // Nothing happens when a drag starts; only moves matter.
            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Remove, then insert at the target: moving 0 to 2 in [A,B,C,D] gives [B,C,D] and
                // then [B,C,A,D].
                adapter.getItems().add(toPosition, adapter.getItems().remove(fromPosition));
                // notifyItemMoved animates the one move without rebinding every cell.
                adapter.notifyItemMoved(fromPosition, toPosition);
                // Tells saveSort that the order has changed since loading.
                model.setSortModified(true);
                return true;
            }
        })).attachToRecyclerView(grid);
        Button delete = new Button(this);
        delete.setText(R.string.pic_delete);
        delete.setOnClickListener(v -> {
            model.deleteSelected();
            // Set after a delete just as after leaving, so both paths record the same flag.
            PrefsUtils.putBoolean(this, "custom_saved", true);
            // Only type 2 sends the "emoji_maker" broadcast.
            if (type == 2) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("emoji_maker"));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(delete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(LorrelixToolbar.withTitle(this, R.string.pic_delete_title, root));
        model.getAllImages().observe(this, adapter::setItems);
        model.getSelectedImages().observe(this, list -> delete.setEnabled(!list.isEmpty()));
        model.getToastEvent().observe(this, show -> {
            // The event may carry false; only true shows the hint.
            if (show) {
                Toast.makeText(this, R.string.pic_drag_to_sort, Toast.LENGTH_SHORT).show();
            }
        });
        model.loadLocalImage(type, null);
        model.showEditToast(type);
    }

    @Override
    public void onBackPressed() {
        // finish runs only inside the callback, after saveSort. The lambda returns kotlin.Unit
        // because saveSort takes a Kotlin function.
        model.saveSort(true, type, () -> {
            PrefsUtils.putBoolean(this, "custom_saved", true);
            finish();
            return kotlin.Unit.INSTANCE;
        });
    }
}
