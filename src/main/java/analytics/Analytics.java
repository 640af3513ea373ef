/*
 * Keeps one process-wide Analytics, created on the first getInstance call, and sends one
 * "EmojiCandidate" event per logEmojiCandidate call, carrying the typed word, the chosen emoji,
 * its position and the app package.
 */
package analytics;

import android.content.Context;

import com.lorrelix.baselibrary.utils.EventTracker;

/** Logs which emoji candidate the user picked for a typed word. */
public class Analytics {
    private static Analytics instance;
    private final Context context;

    private Analytics(Context context) {
        // Prefers the application context so the singleton does not hold on to a short-lived
        // activity or service.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two first calls cannot both build an instance; the context of later calls is
     * ignored.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public void logEmojiCandidate(String word, String emoji, int position, String packageName) {
        new EventTracker(context).event("EmojiCandidate")
                .param("word", word)
                .param("emoji", emoji)
                .param("position", position)
                .param("package", packageName)
                .send();
    }
}
