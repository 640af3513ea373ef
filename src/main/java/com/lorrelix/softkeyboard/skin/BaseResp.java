package com.lorrelix.softkeyboard.skin;

/**
 * The skin server's answer about one skin (by name): the skin as the server has it now.
 */
public class BaseResp {
    public Data data;

    public static class Data {
        public Skin skin;
    }
}
