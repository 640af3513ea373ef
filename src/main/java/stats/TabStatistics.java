package stats;

import android.content.Context;

import com.lorrelix.baselibrary.utils.EventTracker;

/** Reports which tab of the expression board was opened. */
public class TabStatistics {

    public static void report(Context context, String tab) {
        new EventTracker(context).event("ExpressionTab").param("tab", tab).report();
    }
}
