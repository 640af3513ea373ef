package selection;

import android.content.Context;

import com.lorrelix.baselibrary.utils.EventTracker;

/** Reports which sticker album the user turned to, once per change of album. */
public class AlbumSelection {
    private static String lastSelected;

    public static void notifySelected(Context context, String albumName) {
        if (albumName == null || albumName.equals(lastSelected)) {
            return;
        }
        lastSelected = albumName;
        new EventTracker(context).event("AlbumSelected").param("album", albumName).report();
    }
}
