package com.lorrelix.pic.expression;

import android.content.Context;

import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.util.ExpressionFileUtil;

import java.util.Collections;
import java.util.List;

public class AlbumIconInitializer {
    /**
     * Sorts the albums by position and uses the icon of the first non-recent album
     * as the expression icon.
     *
     * @param context   context
     * @param albumList albums to pick the icon from
     */
    public AlbumIconInitializer(Context context, List<GifAlbum> albumList) {
        try {
            // Sorts the caller's list in place, highest expressPosition first.
            Collections.sort(albumList, (o1, o2) -> compareByExpressPosition(o1, o2));
            GifAlbum targetAlbum = null;
            for (GifAlbum album : albumList) {
                if (!album.isRecent) {
                    targetAlbum = album;
                    break;
                }
            }
            // If the list is empty or every album is recent, targetAlbum stays null. The catch
            // block then leaves the current icon unchanged.
            String albumIconPath = ExpressionFileUtil.getExpressionDir(context) + "/" + targetAlbum.getName() + "/icon.png";
            ExpressionAlbumManager.setIconPath(albumIconPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareByExpressPosition(GifAlbum o1, GifAlbum o2) {
        return o2.getExpressPosition() - o1.getExpressPosition();
    }
}
