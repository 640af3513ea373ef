package com.lorrelix.api.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the custom skin editor's effect page: a title (type 1), the "no effect" item, or a
 * downloadable effect (type 0) with its preview and zip url.
 */
public class EffectBean implements MultiItemEntity {
    private String title;
    private String name;
    private String previewUrl;
    private String downloadUrl;
    private boolean noneEffect;
    private int type;
    private transient boolean selected;
    private transient boolean showProgressBar;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPreviewUrl() { return previewUrl; }
    public String getDownLoadUrl() { return downloadUrl; }
    public boolean getNoneEffect() { return noneEffect; }
    public void setNoneEffect(boolean noneEffect) { this.noneEffect = noneEffect; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean getShowProgressBar() { return showProgressBar; }
    public void setShowProgressBar(boolean showProgressBar) { this.showProgressBar = showProgressBar; }

    @Override
    public int getItemType() {
        return type;
    }
}
