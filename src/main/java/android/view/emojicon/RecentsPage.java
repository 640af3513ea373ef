package android.view.emojicon;

import android.content.Context;
import android.view.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently typed emojis. In edit mode (the board's delete button) a tap removes an emoji
 * from the recents instead of typing it.
 */
public class RecentsPage extends GridPage {
    private final EmojiconClickedListener listener;
    private boolean comboShown;

    /** emojis: what to show first (the saved recents when null); listener: the board's when null. */
    public RecentsPage(Context context, List<Emojicon> emojis, EmojiconClickedListener listener, EmojiconsView owner, boolean rtl) {
        super(context, owner, emojis != null ? emojis : new ArrayList<>(EmojiconRecentsManager.getInstance(context)), rtl);
        this.listener = listener;
    }

    public void setComboShown(boolean comboShown) {
        this.comboShown = comboShown;
    }

    @Override
    public void onClick(Emojicon emojicon) {
        if (comboShown) {
            EmojiconRecentsManager.getInstance(context).remove(emojicon);
            adapter.setEmojis(new ArrayList<>(EmojiconRecentsManager.getInstance(context)));
            adapter.notifyDataSetChanged();
            return;
        }
        if (listener != null) {
            listener.onEmojiconClicked(emojicon);
            onEmojiconPicked(context, emojicon);
        } else {
            onEmojiClicked(emojicon);
        }
    }

    /** The emoji moves to the front of the recents; the page shows it when next opened. */
    public void onEmojiconPicked(Context context, Emojicon emojicon) {
        EmojiconRecentsManager.getInstance(context).addRecentFromCandidate(emojicon);
    }
}
