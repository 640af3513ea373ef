package com.lorrelix.api.model;

/**
 * The version server's answer: result 0 on success; has_new when a newer version than the asked
 * version code exists, described in ver_info.
 */
public class UpdateRsp {

    public int result;
    public Data data;

    public static class Data {
        public boolean has_new;
        public VerInfo ver_info;
    }

    public static class VerInfo {
        public String new_vername;
        /** bytes */
        public long pkg_size;
        public String down_url;
        public String change_log;
    }
}
