/*
 * Holds one common-list answer, filled by field name from its JSON. Any missing level stays null,
 * so callers check getData() and getItems() before reading each pkg.
 */
package com.lorrelix.api.model;

import java.util.List;

/** A list of the common-list server, one topic: data.items[].pkg. */
public class CommonListEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }
    }

    public static class Item {
        private String pkg;

        public String getPkg() {
            return pkg;
        }
    }
}
