/*
 * Reports a fixed region name; the method has no other return value.
 */
package com.lorrelix.customskin;

public class RegionConfig {
    /**
     * 获取区域名
     */
    public static String getRegionName() {
        return "saudi";
    }
}
