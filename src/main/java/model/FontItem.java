package model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the font list: a section title (type 0, name and hint) or a font (type 1: its name,
 * a label or an icon, and the id of the keyboard slot it is for).
 */
public class FontItem implements MultiItemEntity {
    private final int itemType;
    private final int id;
    private final String name;
    private final String hint;
    private final String label;
    private final int iconRes;

    public FontItem(int itemType, int id, String name, String hint, String label, int iconRes) {
        this.itemType = itemType;
        this.id = id;
        this.name = name;
        this.hint = hint;
        this.label = label;
        this.iconRes = iconRes;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    /** Columns the row takes in the two-column font grid: a title the whole row, a font one. */
    public int getSpanSize() {
        return itemType == 0 ? 2 : 1;
    }
}
