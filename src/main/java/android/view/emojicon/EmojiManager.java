package android.view.emojicon;

import android.content.Context;
import android.view.emojicon.bean.EmojiInfo;

import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji styles on this device: each one a folder files/emoji/<name>/ holding its info.json and
 * the font (.ttf) the emoji board draws it with; the style in use is kept in the preferences.
 * The built-in style ("default", the font the app ships) needs no folder.
 */
public class EmojiManager {
    public static final String DEFAULT_STYLE = "default";
    private static final String KEY_STYLE = "EMOJI_STYLE_IN_USE";

    public static Context context;

    public static File getEmojiDir(Context context) {
        return new File(context.getFilesDir(), "emoji");
    }

    /** The built-in style first, then every unzipped style, marked local. */
    public static List<EmojiInfo> getLocalEmojis(Context context) throws Exception {
        List<EmojiInfo> list = new ArrayList<>();
        EmojiInfo builtin = new EmojiInfo();
        builtin.setName(DEFAULT_STYLE);
        builtin.setLocal(true);
        list.add(builtin);
        File[] dirs = getEmojiDir(context).listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                File info = new File(dir, "info.json");
                if (!info.isFile()) {
                    continue;
                }
                try (Reader reader = new FileReader(info)) {
                    EmojiInfo emoji = JsonUtil.getInstance().fromJson(reader, EmojiInfo.class);
                    emoji.setName(dir.getName());
                    emoji.setLocal(true);
                    list.add(emoji);
                }
            }
        }
        return list;
    }

    public static String getCurrentStyle(Context context) {
        String name = PrefsUtils.getString(context, KEY_STYLE, DEFAULT_STYLE);
        return getFont(context, name) == null ? DEFAULT_STYLE : name;
    }

    /** Puts a style in use; the emoji board draws with it from its next opening. */
    public static void setCurrentStyle(Context context, String name) {
        PrefsUtils.putString(context, KEY_STYLE, name);
        TypefaceProvider.release();
    }

    /** The font of the style in use, or null for the built-in one. */
    public static File getCurrentFont(Context context) {
        return getFont(context, PrefsUtils.getString(context, KEY_STYLE, DEFAULT_STYLE));
    }

    private static File getFont(Context context, String name) {
        File[] fonts = new File(getEmojiDir(context), name).listFiles((dir, file) -> file.endsWith(".ttf"));
        return fonts == null || fonts.length == 0 ? null : fonts[0];
    }
}
