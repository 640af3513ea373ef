/*
 * Holds the recent emojis as a process-wide list, loaded once from the "emojicon" preferences by
 * splitting the saved string on "~". addRecentFromCandidate moves an emoji to the front and trims
 * the list to 40, but only saveRecents writes the list back, joined with "~". The same preferences
 * keep the board's last page and whether that page was the recents tab.
 */
package android.view.emojicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.emojicon.emoji.Emojicon;

import java.util.ArrayList;

/**
 * The recently used emojis, newest first (at most 40), and the page the emoji board was last on;
 * kept in the preferences.
 */
public class EmojiconRecentsManager extends ArrayList<Emojicon> {
    private static final String PREFS = "emojicon";
    private static final String KEY_RECENTS = "recent_emojis";
    private static final String KEY_PAGE = "recent_page";
    private static final int MAX = 40;
    private static EmojiconRecentsManager instance;
    private final SharedPreferences prefs;

    private EmojiconRecentsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_RECENTS, "");
        // Splitting an empty string would yield one empty emoji, so nothing is loaded when nothing
        // was saved.
        if (!TextUtils.isEmpty(saved)) {
            for (String emoji : saved.split("~")) {
                add(new Emojicon(emoji));
            }
        }
    }

    public static synchronized EmojiconRecentsManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used when there is one, so the singleton holds no
            // short-lived context.
            instance = new EmojiconRecentsManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** An emoji picked from the candidates moves to the front of the recents. */
    public void addRecentFromCandidate(Emojicon emojicon) {
        // The removal matches by emoji text (Emojicon.equals), so an earlier copy is dropped
        // before the emoji goes first; for example, [A,B,C] with B picked becomes [B,A,C].
        remove(emojicon);
        add(0, emojicon);
        // Drops the oldest entries; adding a new emoji to a full list of 40 removes the last one.
        while (size() > MAX) {
            remove(size() - 1);
        }
    }

    public void saveRecents() {
        StringBuilder sb = new StringBuilder();
        for (Emojicon emojicon : this) {
            if (sb.length() > 0) {
                sb.append('~');
            }
            sb.append(emojicon.getEmoji());
        }
        // apply writes in the background without reporting failure.
        prefs.edit().putString(KEY_RECENTS, sb.toString()).apply();
    }

    public int getRecentPage() {
        return prefs.getInt(KEY_PAGE, 0);
    }

    public void setRecentPage(int page) {
        // user_tab_recent is true exactly when page 0, the recents tab, is stored.
        prefs.edit().putInt(KEY_PAGE, page).putBoolean("user_tab_recent", page == 0).apply();
    }

    /** The user chose the recents tab last time. */
    public boolean isUserTabRecent() {
        return prefs.getBoolean("user_tab_recent", false);
    }
}
