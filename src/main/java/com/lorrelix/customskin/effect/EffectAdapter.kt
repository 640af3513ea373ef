/*
 * Binds keyboard effect choices into a list with title rows and two tile layouts, where view types
 * 0 and 2 share one binding path. Tiles show a preview image, or a placeholder for the no-effect
 * option, plus selection and progress indicators driven by EffectBean flags.
 */
package com.lorrelix.customskin.effect

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrelix.api.model.EffectBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.imagelibrary.ImageLoader
import com.lorrelix.softkeyboard.sa.R

class EffectAdapter(data: MutableList<EffectBean>) : BaseMultiItemQuickAdapter<EffectBean, BaseViewHolder>(data) {

    init {
        addItemType(0, R.layout.item_key_bkg)
        addItemType(2, R.layout.item_key_bkg_rect)
        addItemType(1, R.layout.item_key_bkg_title)
    }

    override fun convert(helper: BaseViewHolder, bean: EffectBean?) {
        bean ?: return
        if (bean.itemType == 1) {
            helper.getView<TextView>(R.id.key_bkg_title).text = bean.title
            return
        }
        val imageView = helper.getView<ImageView>(R.id.text_color)
        if (bean.noneEffect) {
            // Recycled views keep their old padding, so both branches set it. The placeholder gets
            // inset padding and previews reset it to zero.
            val padding = DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_10).toInt()
            imageView.setPadding(padding, padding, padding, padding)
            imageView.setImageResource(R.drawable.none)
        } else {
            imageView.setPadding(0, 0, 0, 0)
            ImageLoader.loadImage(BaseApp.appContext, bean.previewUrl, 0, imageView)
        }
        // These indicators are set on every bind so a recycled tile does not keep another bean's
        // state.
        helper.setGone(R.id.selected, bean.isSelected)
        helper.setGone(R.id.selected_bkg, bean.isSelected)
        helper.setGone(R.id.key_bkg_progress, bean.showProgressBar)
    }
}
