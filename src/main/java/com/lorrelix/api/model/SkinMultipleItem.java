package com.lorrelix.api.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lorrelix.softkeyboard.skin.Skin;

/**
 * One row of the skin store grid: its view type, the grid columns it spans, and either a skin or a
 * category heading (title, category id, whether a "more" link shows); remark names the list it came
 * from for the reports.
 */
public class SkinMultipleItem implements MultiItemEntity {
    private final int itemType;
    private final int spanSize;
    private Skin skin;
    private String content;
    private int id;
    private boolean more;
    private String remark;

    public SkinMultipleItem(int itemType, int spanSize) {
        this.itemType = itemType;
        this.spanSize = spanSize;
    }

    public SkinMultipleItem(int itemType, int spanSize, Skin skin, String remark) {
        this(itemType, spanSize);
        this.skin = skin;
        this.remark = remark;
    }

    public SkinMultipleItem(int itemType, int spanSize, String content, int id, boolean more, String remark) {
        this(itemType, spanSize);
        this.content = content;
        this.id = id;
        this.more = more;
        this.remark = remark;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public Skin getSkin() {
        return skin;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public boolean isMore() {
        return more;
    }

    public String getRemark() {
        return remark;
    }
}
