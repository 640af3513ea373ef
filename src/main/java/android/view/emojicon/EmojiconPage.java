package android.view.emojicon;

import android.content.Context;
import android.view.emojicon.emoji.Emojicon;
import android.view.View;

/** One page of the emoji board: its view, and what happens when its emojis are tapped. */
public abstract class EmojiconPage {

    /** What the keyboard does with a tapped emoji. */
    public interface EmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);

        /** A long press: the keyboard may offer the emoji repeated. */
        void onEmojiconLongClicked(Emojicon emojicon);
    }

    public View rootView;
    protected final Context context;
    protected final EmojiconsView owner;

    protected EmojiconPage(Context context, EmojiconsView owner) {
        this.context = context;
        this.owner = owner;
    }

    /** Types the emoji through the board's listener and records it in the recents. */
    protected void onEmojiClicked(Emojicon emojicon) {
        if (owner == null) {
            return;
        }
        if (owner.emojiconClickedListener != null) {
            owner.emojiconClickedListener.onEmojiconClicked(emojicon);
        }
        owner.onEmojiconPicked(context, emojicon);
    }

    protected void onEmojiLongClicked(Emojicon emojicon) {
        if (owner != null && owner.emojiconClickedListener != null) {
            owner.emojiconClickedListener.onEmojiconLongClicked(emojicon);
        }
    }

    /** Reloads what the page shows. */
    public void refresh() {
        if (rootView instanceof androidx.recyclerview.widget.RecyclerView
                && ((androidx.recyclerview.widget.RecyclerView) rootView).getAdapter() != null) {
            ((androidx.recyclerview.widget.RecyclerView) rootView).getAdapter().notifyDataSetChanged();
        }
    }

    /** Scrolls a little to show the page can scroll, the first time the board opens. */
    public void onAutoScroll() {
        rootView.scrollBy(0, rootView.getHeight() / 3);
    }

    /** The board is going away: running scrolls stop. */
    public void pause() {
        if (rootView instanceof androidx.recyclerview.widget.RecyclerView) {
            ((androidx.recyclerview.widget.RecyclerView) rootView).stopScroll();
        }
    }
}
