/*
 * Supplies the load-more footer layout and the ids of its loading, failed and ended child views,
 * which the base LoadMoreView switches between as the loading state changes.
 */
package com.lorrelix.skin.home;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lorrelix.softkeyboard.sa.R;

public class SkinLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.view_skin_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
