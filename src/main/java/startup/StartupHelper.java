package startup;

import android.content.Context;

import com.lorrelix.baseapp.AppConfig;
import com.lorrelix.util.ClipboardUtil;

/** Starts what the keyboard service needs from its creation: app config and the clipboard watch. */
public class StartupHelper {
    public static void init(Context context, boolean fromApp) {
        AppConfig.getInstance().init(context.getApplicationContext());
        AppConfig.getInstance().load();
        ClipboardUtil.getInstance();
    }
}
