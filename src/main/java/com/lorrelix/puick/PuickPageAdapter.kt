package com.lorrelix.puick

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrelix.softkeyboard.sa.R
import io.reactivex.disposables.Disposable

/** A row of a clipboard or quick-text page: its stored id and text, and its delete, lock and menu state. */
class PuickItem(val id: Int, val content: String) {
    var isOnDeleted = false
    var isOnLocked = false
    var isMoreUp = false
    var deletedDisposable: Disposable? = null
}

/** The rows of a PuickPageView: the text with its "more" button, or the undo bar while a delete waits. */
class PuickPageAdapter(layoutResId: Int) : BaseQuickAdapter<PuickItem, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: PuickItem) {
        helper.setText(R.id.puick_item_text, item.content)
        helper.getView<View>(R.id.puick_item_content).visibility = if (item.isOnDeleted) View.GONE else View.VISIBLE
        helper.getView<View>(R.id.puick_item_toast).visibility = if (item.isOnDeleted) View.VISIBLE else View.GONE
        helper.getView<View>(R.id.puick_item_toast).translationX = 0f
        helper.addOnClickListener(R.id.puick_more)
        helper.addOnClickListener(R.id.puick_item_undo)
        helper.addOnClickListener(R.id.puick_item_deleted)
    }
}
