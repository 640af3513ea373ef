package com.lorrelix.api.model;

/**
 * One row of the local feedback history: the user's own feedback (type 1) or a reply (type 2),
 * with a flag marking it for deletion.
 */
public class FeedListItem {
    private int id;
    private int type;
    private String content;
    private boolean delete;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
