package history;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/** The language pair last used for translating on each keyboard (by ime code). */
public class TranslationHistory {
    private static TranslationHistory instance;
    private final SharedPreferences prefs;

    private TranslationHistory(Context context) {
        prefs = context.getSharedPreferences("translation_history", Context.MODE_PRIVATE);
    }

    public static synchronized TranslationHistory getInstance(Context context) {
        if (instance == null) {
            instance = new TranslationHistory(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The stored source and target of the keyboard, or the given defaults. */
    public Pair<String, String> getLanguages(int imeCode, String defaultSource, String defaultTarget) {
        return new Pair<>(prefs.getString("source_" + imeCode, defaultSource),
                prefs.getString("target_" + imeCode, defaultTarget));
    }

    public void saveLanguages(int imeCode, String source, String target) {
        prefs.edit().putString("source_" + imeCode, source).putString("target_" + imeCode, target).apply();
    }
}
