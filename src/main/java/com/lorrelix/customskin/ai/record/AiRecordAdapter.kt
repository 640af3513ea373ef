/*
 * Binds AI record rows into a two-layout list. Title rows show a task's name, time and a delete
 * button, and every other row loads one result image. Clicks on the delete button are registered
 * as child clicks for the adapter's listener.
 */
package com.lorrelix.customskin.ai.record

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.imagelibrary.ImageLoader
import com.lorrelix.softkeyboard.sa.R

class AiRecordAdapter(data: List<AiRecordInfo>) : BaseMultiItemQuickAdapter<AiRecordInfo, BaseViewHolder>(data) {
    var isEditMode: Boolean = false
    init {
        addItemType(AiRecordInfo.TYPE_ITEM, R.layout.ai_record_item)
        addItemType(AiRecordInfo.TYPE_TITLE, R.layout.ai_record_item_title)
    }

    override fun convert(helper: BaseViewHolder, info: AiRecordInfo?) {
        info ?: return
        if (info.itemType == 1) {
            helper.setText(R.id.ai_record_title, info.name)
            helper.setText(R.id.ai_record_time, info.time)
            helper.addOnClickListener(R.id.delete)
            // isEditMode is read only while a row binds, so changing it affects only rows bound
            // afterwards.
            helper.setGone(R.id.delete, isEditMode)
            return
        }
        val imageView = helper.getView<ImageView>(R.id.ai_image)
        ImageLoader.loadImage(BaseApp.appContext, info.url, 0, imageView)
    }

}
