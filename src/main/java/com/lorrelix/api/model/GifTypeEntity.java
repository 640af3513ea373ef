package com.lorrelix.api.model;

import java.io.Serializable;
import java.util.List;

/** The GIF categories the server offers (cached by the keyboard in cacheDir/gifType). */
public class GifTypeEntity implements Serializable {
    private int result;
    private List<GifType> data;

    public List<GifType> getData() {
        return data;
    }

    public static class GifType implements Serializable {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
