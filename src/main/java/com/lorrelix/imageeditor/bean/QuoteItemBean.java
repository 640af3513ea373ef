package com.lorrelix.imageeditor.bean;

/** The image editor's quotes; a list entry (ItemsBean) is a quote's text and its id. */
public class QuoteItemBean {

    public static class DataBean {

        public static class ItemsBean {
            private final String content;
            private final String id;

            public ItemsBean(String content, String id) {
                this.content = content;
                this.id = id;
            }
        }
    }
}
