package com.lorrelix.skin.home;

import com.lorrelix.api.model.NewSkinListEntity;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.cache.CacheBase;

/**
 * How the store's first page is cached: a pull to refresh (remote) asks the server, any other load
 * takes the page kept from the last answer; each fresh answer is kept.
 */
public class SkinListCachePolicy {

    public CacheBase<NewSkinListEntity> build(boolean remote) {
        return new CacheBase<NewSkinListEntity>(BaseApp.context, "skin_categories_page1", !remote, true) {
        };
    }
}
