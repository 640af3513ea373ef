/*
 * Holds the task config as plain fields with getters only, plus three nested beans: share texts
 * per channel, coin-pack prices and subscription prices. A field the answer leaves out stays 0 or
 * null, so readers must handle 0 for interval and shareInterval and null for each string, map and
 * bean.
 */
package com.lorrelix.api.model;

import java.util.Map;

/** The task config: seconds between config fetches and the share link host. */
public class TaskConfig {
    private int interval;
    private String sharelink;
    /**
     * A single string, not a list; no splitting happens here.
     */
    private String shareList;
    private ShareDetailBean shareDetail;
    private int shareInterval;
    private String subsImg;
    private String subsText;
    private String shareContent;
    private InappBean inapp;
    private SubscriptionBean subscription;

    public int getInterval() {
        return interval;
    }

    public String getSharelink() {
        return sharelink;
    }

    public String getShareList() {
        return shareList;
    }

    public ShareDetailBean getShareDetail() {
        return shareDetail;
    }

    public int getShareInterval() {
        return shareInterval;
    }

    public String getSubsImg() {
        return subsImg;
    }

    public String getSubsText() {
        return subsText;
    }

    public String getShareContent() {
        return shareContent;
    }

    public InappBean getInapp() {
        return inapp;
    }

    public SubscriptionBean getSubscription() {
        return subscription;
    }

    /** The share text per share channel. */
    public static class ShareDetailBean {
        private String facebook;
        private String whatsapp;
        private String messenger;
        private String snapchat;
        private String instagram;
        private String tiktok;
        private String telegram;
        private String system;

        public String getFacebook() {
            return facebook;
        }

        public String getWhatsapp() {
            return whatsapp;
        }

        public String getMessenger() {
            return messenger;
        }

        public String getSnapchat() {
            return snapchat;
        }

        public String getInstagram() {
            return instagram;
        }

        public String getTiktok() {
            return tiktok;
        }

        public String getTelegram() {
            return telegram;
        }

        public String getSystem() {
            return system;
        }
    }

    /** The coin packs' prices by product id. */
    public static class InappBean {
        /**
         * Prices are strings as the server formats them; Map.get returns null for a product id
         * that is not listed, and the map itself may be null.
         */
        private Map<String, String> price;

        public Map<String, String> getPrice() {
            return price;
        }
    }

    /** The subscription prices by base plan, and the currency unit ("unit"). */
    public static class SubscriptionBean {
        /**
         * Because "unit" shares this map with the base plans, iterating over the entries yields
         * the currency unit as if it were a plan, so a loop over plans must skip that key.
         */
        private Map<String, String> price2;

        public Map<String, String> getPrice2() {
            return price2;
        }
    }
}
