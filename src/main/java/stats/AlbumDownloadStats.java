/*
 * Each method sends one "AlbumDownload" event through a new EventTracker, with the album under a
 * key that names the stage it reached: start (plus where it came from and its group), success, or
 * failed.
 */
package stats;

import android.content.Context;

import com.lorrelix.baselibrary.utils.EventTracker;

/** Analytics of the sticker album downloads: started (from where, in which group), done, failed. */
public class AlbumDownloadStats {

    public static void onDownloadStart(Context context, String album, String from, String group) {
        new EventTracker(context).event("AlbumDownload").param("start", album).param("from", from)
                .param("group", group).send();
    }

    public static void onDownloadSuccess(Context context, String album) {
        new EventTracker(context).event("AlbumDownload").param("success", album).send();
    }

    public static void onDownloadFailed(Context context, String album) {
        new EventTracker(context).event("AlbumDownload").param("failed", album).send();
    }
}
