package tracking;

import android.content.Context;

import com.lorrelix.baselibrary.utils.EventTracker;

/** Reports which toolbar element (candidate or button) the user used. */
public class Tracker {
    public static void report(Context context, String source) {
        new EventTracker(context).event("ToolbarClick").param("source", source).send();
    }
}
