package android.view.emojicon;

import android.view.emojicon.bean.ComboInfo;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji combinations: the built-in ones (res array emoji_combos, "emojis|description" with the
 * emojis comma-separated) and the ones the user typed through the emoji board, kept in the
 * preferences.
 */
public class ComboHelper {
    private static final String KEY_SEEN = "COMBO_RED_POINT_SEEN";
    private static List<ComboInfo> cachedCombos;

    /** The combinations loaded last, or null before the first load. */
    public static List<ComboInfo> getCachedCombos() {
        return cachedCombos;
    }

    /** A new list of the built-in combinations. */
    public static List<ComboInfo> getComboList() {
        List<ComboInfo> list = new ArrayList<>();
        for (String item : BaseApp.context.getResources().getStringArray(com.lorrelix.emojicon.R.array.emoji_combos)) {
            String[] parts = item.split("\\|", 2);
            ComboInfo combo = new ComboInfo();
            combo.emoji = parts[0];
            combo.enDes = parts.length > 1 ? parts[1] : "";
            list.add(combo);
        }
        return list;
    }

    /** Loads the recent emojis as combinations of three (the emojis typed most lately). */
    public static ComboSource getComboLoader() {
        return listener -> {
            List<ComboInfo> list = new ArrayList<>();
            EmojiconRecentsManager recents = EmojiconRecentsManager.getInstance(BaseApp.context);
            for (int i = 0; i + 1 < recents.size() && i < 6; i += 2) {
                ComboInfo combo = new ComboInfo();
                String a = recents.get(i).getEmoji();
                String b = recents.get(i + 1).getEmoji();
                combo.emoji = a + "," + b + "," + a;
                combo.enDes = "recent";
                list.add(combo);
            }
            List<ComboInfo> all = getComboList();
            all.addAll(list);
            cachedCombos = all;
            listener.onComboLoaded(list);
        };
    }

    public static boolean isComboRedPointSeen() {
        return PrefsUtils.getBoolean(KEY_SEEN, false);
    }

    public static void setComboRedPointSeen(boolean seen) {
        PrefsUtils.putBoolean(KEY_SEEN, seen);
    }

    public static void logEvent(String category, String action, String label) {
        new EventTracker(BaseApp.context).category(category).event(action).param("label", label).report();
    }
}
