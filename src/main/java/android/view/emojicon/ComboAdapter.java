/*
 * Shows the emoji combinations as a page of the board: a vertical RecyclerView driven by one
 * ComboListAdapter that this page owns, so setCombos, getCombos and the click listener all pass
 * straight through to that adapter.
 */
package android.view.emojicon;

import android.content.Context;
import android.view.emojicon.bean.ComboInfo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The page of emoji combinations. */
public class ComboAdapter extends EmojiconPage {
    private final ComboListAdapter listAdapter = new ComboListAdapter();

    public ComboAdapter(Context context, boolean rtl) {
        // The owner is null, so the base page's click handlers return at once, and taps reach
        // callers only through setOnComboClickListener.
        super(context, null);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Right-to-left mirrors the list's layout direction.
        list.setLayoutDirection(rtl ? RecyclerView.LAYOUT_DIRECTION_RTL : RecyclerView.LAYOUT_DIRECTION_LTR);
        list.setAdapter(listAdapter);
        rootView = list;
    }

    public void setCombos(List<ComboInfo> combos) {
        listAdapter.setCombos(combos);
    }

    public List<ComboInfo> getCombos() {
        return listAdapter.getCombos();
    }

    public void setOnComboClickListener(ComboListAdapter.OnComboClickListener listener) {
        listAdapter.setOnComboClickListener(listener);
    }
}
