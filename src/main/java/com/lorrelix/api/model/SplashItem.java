/*
 * Holds the splash list as data.items, where each item has the on/off flag, the image version and
 * link, and for both the top and bottom halves an apk, a url and a P string. There are only
 * getters, and data and items stay null when the answer omits them.
 */
package com.lorrelix.api.model;

import java.util.List;

/**
 * The splash list (topic asia_ime_splash): whether the splash shows, its image version and link,
 * and the apps or links behind its top and bottom halves.
 */
public class SplashItem {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            /**
             * Read through isIsOpen(), the getter name formed from the field name isOpen.
             */
            private boolean isOpen;
            private int _ver;
            private String imgUrl;
            private String topApk;
            private String bottomApk;
            private String topUrl;
            private String bottomUrl;
            /**
             * topP and bottomP are kept as raw strings; nothing here parses them.
             */
            private String topP;
            private String bottomP;

            public boolean isIsOpen() {
                return isOpen;
            }

            public int get_ver() {
                return _ver;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getTopApk() {
                return topApk;
            }

            public String getBottomApk() {
                return bottomApk;
            }

            public String getTopUrl() {
                return topUrl;
            }

            public String getBottomUrl() {
                return bottomUrl;
            }

            public String getTopP() {
                return topP;
            }

            public String getBottomP() {
                return bottomP;
            }
        }
    }
}
