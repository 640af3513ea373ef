package rebuild;

import android.os.Handler;
import android.os.Looper;

/** Runs keyboard rebuilds on the main thread after the current pass; a new one replaces a queued one. */
public class KeyboardRebuilder {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Runnable pending;

    public static void submit(Runnable task) {
        if (pending != null) {
            HANDLER.removeCallbacks(pending);
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                task.run();
            }
        };
        HANDLER.post(pending);
    }
}
