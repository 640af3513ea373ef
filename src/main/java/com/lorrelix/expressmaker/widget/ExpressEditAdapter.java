package com.lorrelix.expressmaker.widget;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrelix.expressmaker.ExpressMkrHelper;
import com.lorrelix.softkeyboard.sa.R;

import java.util.List;

/** The pictures (paths) of one maker page; a long press drags one to a new place. */
public class ExpressEditAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {

    public ExpressEditAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ExpressMkrHelper.INSTANCE.getImageLoader().load(mContext, item, helper.getView(R.id.express_item_image));
    }
}
