/*
 * Binds each AI result to a grid cell by loading its URL into the image view with Glide, caching
 * the fetched data on disk, while ProgressTarget is handed the progress view that is made visible
 * before every load.
 */
package com.lorrelix.customskin.ai.edit

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.ProgressTarget

class AiEditAdapter(data: List<AiResultBean.AiResultInfo>) : BaseQuickAdapter<AiResultBean.AiResultInfo, BaseViewHolder>(R.layout.ai_edit_item, data) {

    override fun convert(helper: BaseViewHolder, item: AiResultBean.AiResultInfo?) {
        if (item == null) return
        val image = helper.getView<ImageView>(R.id.ai_image)
        val progress = helper.getView<View>(R.id.ai_progress)
        // Cells are recycled, so the progress view is shown again for every bind rather than
        // trusting the state left by the previous item.
        progress.visibility = View.VISIBLE
        image.setPadding(0, 0, 0, 0)
        Glide.with(BaseApp.context)
                .load(item.url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(ProgressTarget(progress))
                .into(image)
        // Both selection views follow item.isSelected on every bind, so a recycled cell never
        // keeps another item's selection marker.
        helper.setGone(R.id.selected, item.isSelected)
        helper.setGone(R.id.selected_bkg, item.isSelected)
    }
}
