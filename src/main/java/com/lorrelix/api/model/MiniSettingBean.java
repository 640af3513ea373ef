package com.lorrelix.api.model;

import java.util.List;

/** The server's list of apps the mini settings may show in its ad item (old style). */
public class MiniSettingBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MiniSettingDetailItem> list;

        public List<MiniSettingDetailItem> getList() {
            return list;
        }

        /** One app: its package, the texts and images for installed or not, its link and report name. */
        public static class MiniSettingDetailItem {
            private String package_name;
            private String installed_text;
            private String not_install_text;
            private String installed_image;
            private String not_install_image;
            private String report_name;
            private String open_url;

            public String getPackage_name() {
                return package_name;
            }

            public String getInstalled_text() {
                return installed_text;
            }

            public String getNot_install_text() {
                return not_install_text;
            }

            public String getInstalled_image() {
                return installed_image;
            }

            public String getNot_install_image() {
                return not_install_image;
            }

            public String getReport_name() {
                return report_name;
            }

            public String getOpen_url() {
                return open_url;
            }
        }
    }
}
