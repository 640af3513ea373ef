package com.lorrelix.pic.model;

import android.content.Context;

import com.lorrelix.pic.util.ExpressionFileUtil;

import com.lorrelix.baselibrary.event.NewSkinBannerAd;

import java.io.File;
import java.util.List;

/**
 * A sticker/GIF album of the expression board: read by Gson from the album's info.json, or
 * built from a DB row. Its files sit in the album folder of the expression directory.
 */
public class GifAlbum {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADED = 2;

    private String name;
    private String version;
    private String title;
    private String description;
    private int status;
    private int expressPosition;
    private int deleted;
    /** The recent-GIFs page, which lists GifRecent's files instead of an album folder. */
    public boolean isRecent;
    /** From the album server: where the album's zip and its preview picture are. */
    private String downloadUrl;
    private String pre_view;
    private List<String> urlConvert;
    /** A banner ad's slot (its picture picUrl and ad record); -1 for an album. */
    private int ADPosition = -1;
    private String picUrl;
    private NewSkinBannerAd emojiBannerAd;

    /** For Gson, so that a field's own value (ADPosition -1) stands where the JSON names none. */
    public GifAlbum() {
    }

    public GifAlbum(String name, String version, int status) {
        this.name = name;
        this.version = version;
        this.status = status;
    }

    public GifAlbum(String name, String version, int status, int expressPosition) {
        this(name, version, status);
        this.expressPosition = expressPosition;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Downloaded when the album folder is on disk. */
    public void initStatus(Context context) {
        status = new File(ExpressionFileUtil.getExpressionDir(context), name).isDirectory() ? STATUS_DOWNLOADED : STATUS_NONE;
    }

    public int getExpressPosition() {
        return expressPosition;
    }

    public void setExpressPosition(int expressPosition) {
        this.expressPosition = expressPosition;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPre_view() {
        return pre_view;
    }

    public List<String> getUrlConvert() {
        return urlConvert;
    }

    public int getADPosition() {
        return ADPosition;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public NewSkinBannerAd getEmojiBannerAd() {
        return emojiBannerAd;
    }
}
