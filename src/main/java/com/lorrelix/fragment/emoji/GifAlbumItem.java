/*
 * Wraps a GifAlbum as a multi-type list entry whose type tells an ad apart from a regular album.
 */
package com.lorrelix.fragment.emoji;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lorrelix.pic.model.GifAlbum;

public class GifAlbumItem implements MultiItemEntity {

    public static final int TYPE_AD = 0;
    public static final int TYPE_NORMAL = -1;
    public static final int TYPE_EXTRA_FIVE = 5;

    public static final int TYPE_EXTRA_TEN = 10;

    public GifAlbum gifAlbum;
    public int itemType;


    public GifAlbumItem(GifAlbum gifAlbum) {
        this.gifAlbum = gifAlbum;
        // An ADPosition of -1 gives TYPE_NORMAL (-1); any other value gives TYPE_AD (0) until
        // setItemType replaces it.
        this.itemType = gifAlbum.getADPosition() == -1 ? TYPE_NORMAL : TYPE_AD;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
