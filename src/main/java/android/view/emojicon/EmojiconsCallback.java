package android.view.emojicon;

import android.content.Context;
import android.view.emojicon.emoji.Emojicon;

/** Told when an emoji of a page was typed, so the recents can take it. */
public interface EmojiconsCallback {
    void onEmojiconPicked(Context context, Emojicon emojicon);
}
