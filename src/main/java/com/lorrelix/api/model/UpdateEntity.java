package com.lorrelix.api.model;

/**
 * The version server's answer to the settings' update check: the newest version's code, change log
 * and download link in data.ver_info.
 */
public class UpdateEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private VerInfoBean ver_info;

        public VerInfoBean getVer_info() {
            return ver_info;
        }

        public static class VerInfoBean {
            private int new_vercode;
            private String change_log;
            private String down_url;

            public int getNew_vercode() {
                return new_vercode;
            }

            public String getChange_log() {
                return change_log;
            }

            public String getDown_url() {
                return down_url;
            }
        }
    }
}
