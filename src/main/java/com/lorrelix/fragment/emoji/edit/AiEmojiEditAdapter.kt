/*
 * Binds each AI result entry to a cell and starts an image load task for its url. The load
 * callback records the reported download outcome on the entry, rebinds that cell and reports the
 * position and outcome to downloadListener, but only when the outcome differs from what the entry
 * already held.
 */
package com.lorrelix.fragment.emoji.edit

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.ImageLoadTask

class AiEmojiEditAdapter(data: List<AiResultBean.AiResultInfo>) :
    BaseQuickAdapter<AiResultBean.AiResultInfo, BaseViewHolder>(
        R.layout.ai_emoji_edit_item,
        data
    ) {
    /**
     * Called with the adapter position and the new downloaded flag whenever a load changes an
     * entry's state.
     */
    var downloadListener: ((Int, Boolean) -> Unit)? = null
    override fun convert(helper: BaseViewHolder, info: AiResultBean.AiResultInfo?) {
        if (info == null) {
            return
        }
        val imageView = helper.getView<ImageView>(R.id.ai_image)
        val selectView = helper.getView<View>(R.id.selected)
        val progressView = helper.getView<View>(R.id.ai_progress)
        // The marker is lit only when the entry is both selected and downloaded, so a selected
        // entry shows as unselected until its image has loaded.
        if (info.isSelected && info.isDownloaded) {
            selectView.isSelected = true
        } else {
            selectView.isSelected = false
        }

        ImageLoadTask(info.url, progressView, imageView)
            .setLoadCallback { updateDownloadState(info, this, helper, it) }.start()
    }

    companion object {
        private fun updateDownloadState(
            info: AiResultBean.AiResultInfo,
            adapter: AiEmojiEditAdapter,
            helper: BaseViewHolder,
            isDownload: Boolean
        ) {
            // notifyItemChanged rebinds the cell, and the rebind starts another load; because an
            // unchanged outcome does nothing here, that second callback does not notify again.
            if (info.isDownloaded != isDownload) {
                info.isDownloaded = isDownload
                adapter.notifyItemChanged(helper.bindingAdapterPosition)
                adapter.downloadListener?.invoke(helper.bindingAdapterPosition, isDownload)
            }
        }
    }
}
