/*
 * Shows the GIFs from DeleteGifModel in a four-column grid, with a delete button below it. A tap
 * flips an item's isSelected in ImageSelectAdapter. The callback then adds the item to, or removes
 * it from, the model's selected list and calls refreshSelectedItems. That republishes the list, so
 * the button is enabled only while something is picked. The delete button hands the work to the
 * model. The observers push new items into the adapter and update the button.
 */
package com.lorrelix.pic;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.softkeyboard.sa.R;

import java.util.List;

/** The recent GIFs of the keyboard, to pick and delete. */
public class DeleteGifActivity extends BaseActivity {
    /**
     * Used both as the span count and to size the cells: a 1080-pixel-wide screen gives 270-pixel
     * cells.
     */
    private static final int COLUMNS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeleteGifModel model = new ViewModelProvider(this).get(DeleteGifModel.class);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        ImageSelectAdapter adapter = new ImageSelectAdapter(getResources().getDisplayMetrics().widthPixels / COLUMNS, item -> {
            // The selected list is changed in place, so the model must hold a non-null list before
            // the first tap.
            List<com.lorrelix.pic.model.GridImageItem> selected = model.getSelectedItems().getValue();
            if (item.isSelected) {
                selected.add(item);
            } else {
                selected.remove(item);
            }
            // Changing the list in place does not notify LiveData observers, so the model must
            // republish it for the button state to update.
            model.refreshSelectedItems();
        });
        grid.setAdapter(adapter);
        Button delete = new Button(this);
        delete.setText(R.string.pic_delete);
        delete.setOnClickListener(v -> model.deleteSelectedGifs());
        // Height 0 with weight 1 lets the grid fill all the space above the button.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(delete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(LorrelixToolbar.withTitle(this, R.string.pic_delete_title, root));
        model.getGifItems().observe(this, adapter::setItems);
        model.getSelectedItems().observe(this, list -> delete.setEnabled(!list.isEmpty()));
        model.loadGifItems();
    }
}
