package android.view.emojicon;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

/**
 * The typeface emojis are drawn with: the font of the emoji style in use (EmojiManager), else the
 * bundled assets/fonts/emoji.ttf when present, else the system's.
 */
public class TypefaceProvider {
    private static Typeface typeface;

    public static synchronized Typeface get(Context context) {
        if (typeface == null) {
            File style = EmojiManager.getCurrentFont(context);
            try {
                typeface = style != null ? Typeface.createFromFile(style)
                        : Typeface.createFromAsset(context.getAssets(), "fonts/emoji.ttf");
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    /** The board closed: the font is loaded again when next needed. */
    public static synchronized void release() {
        typeface = null;
    }
}
