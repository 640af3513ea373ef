/*
 * Binds each AI style to an ai_style_item row: its name as text, its preview_img loaded into the
 * image view, and the selected mark driven by the item's isSelected flag.
 */
package com.lorrelix.customskin.ai

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrelix.api.model.AiInfoBean
import com.lorrelix.imagelibrary.ImageLoader
import com.lorrelix.softkeyboard.sa.R

/** The AI style grid: each style's preview and name, the selected one marked. */
class AiAdapter(data: MutableList<AiInfoBean>) : BaseQuickAdapter<AiInfoBean, BaseViewHolder>(R.layout.ai_style_item, data) {
    override fun convert(helper: BaseViewHolder, item: AiInfoBean?) {
        // A null item leaves the recycled row as it was.
        item ?: return
        helper.getView<TextView>(R.id.ai_style_name).text = item.name
        ImageLoader.loadImage(helper.itemView.context, item.preview_img, 0, helper.getView<ImageView>(R.id.ai_style_image))
        helper.setGone(R.id.selected, item.isSelected)
    }
}
