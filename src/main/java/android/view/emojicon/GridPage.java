/*
 * Shows one list of emojis as an eight-column grid page. Its adapter reports taps back to this
 * page, which hands them to the base page's handlers so they reach the owning board.
 */
package android.view.emojicon;

import android.content.Context;
import android.view.emojicon.emoji.Emojicon;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A page of one emoji category, eight to a row. */
public class GridPage extends EmojiconPage implements EmojiGridAdapter.OnEmojiClickListener {
    public static final int COLUMNS = 8;
    /**
     * Public so that subclasses such as RecentsPage can swap the shown list and redraw.
     */
    public final EmojiGridAdapter adapter;

    public GridPage(Context context, EmojiconsView owner, List<Emojicon> emojis, boolean rtl) {
        super(context, owner);
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        // Right-to-left mirrors the column order.
        grid.setLayoutDirection(rtl ? RecyclerView.LAYOUT_DIRECTION_RTL : RecyclerView.LAYOUT_DIRECTION_LTR);
        adapter = new EmojiGridAdapter(emojis, this);
        grid.setAdapter(adapter);
        rootView = grid;
    }

    @Override
    public void onClick(Emojicon emojicon) {
        onEmojiClicked(emojicon);
    }

    @Override
    public void onLongClick(Emojicon emojicon) {
        onEmojiLongClicked(emojicon);
    }
}
