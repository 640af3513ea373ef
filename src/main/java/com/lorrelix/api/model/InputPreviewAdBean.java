package com.lorrelix.api.model;

import java.util.List;

/** The typing preview's ads (old style), as the list server answers them. */
public class InputPreviewAdBean {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * One ad: the app, its picture, and what a tap does (open_type 1 open the app, 2 open the
         * store page, 3 open open_url).
         */
        public static class ItemsBean {
            private String ad_id;
            private String package_name;
            private String image_url;
            private String open_url;
            private int open_type;
            private boolean installAction;

            public String getAd_id() {
                return ad_id;
            }

            public String getPackage_name() {
                return package_name;
            }

            public String getImage_url() {
                return image_url;
            }

            public String getOpen_url() {
                return open_url;
            }

            public int getOpen_type() {
                return open_type;
            }

            public boolean getInstallAction() {
                return installAction;
            }
        }
    }
}
