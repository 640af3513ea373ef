package com.lorrelix.api.model;

import com.lorrelix.softkeyboard.skin.Skin;

import java.util.List;

/** A list of skins from the skin server (a category's page, a search): result 0 and data.skins. */
public class SkinSingleResp {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private List<Skin> skins;

        /** How many skins there are in all. */
        public int getTotal() {
            return total;
        }

        public List<Skin> getSkins() {
            return skins;
        }
    }
}
