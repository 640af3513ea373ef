package com.lorrelix.api.model;

/** One ad statistics record: the report category, the ad's type and token, and the ad unit. */
public class ImeAdOperate {
    public int type;
    public Integer adType;
    public String token;
    public String dataId;

    public ImeAdOperate(Integer adType, String token, String dataId) {
        this.adType = adType;
        this.token = token;
        this.dataId = dataId;
    }
}
