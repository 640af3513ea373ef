package com.lorrelix.puick.quick

import android.content.Context
import com.lorrelix.ime.LorrelixSoftKeyboard
import com.lorrelix.puick.PuickItem
import com.lorrelix.puick.PuickPageAdapter
import com.lorrelix.puick.PuickPageView
import com.lorrelix.quicktext.QuickTextEditActivity
import com.lorrelix.quicktext.QuickTextSortVM

/** The quick-text page: the saved quick texts (quickInfoLiveData), newest first; one opens in the editor. */
class QuickPageView(context: Context) : PuickPageView(context) {

    override fun attachKeyboard(keyboard: LorrelixSoftKeyboard?) {
        super.attachKeyboard(keyboard)
        quickInfoLiveData?.observe(this) { list ->
            getMAdapter().setNewData(list.filter { it.content != null }.map { PuickItem(it.id, it.content!!) })
        }
    }

    override fun isEditEnabled(): Boolean = true

    override fun onEdit(adapter: PuickPageAdapter, position: Int) {
        val id = adapter.getData()[position].id
        super.onEdit(adapter, position)
        QuickTextEditActivity.start(getMContext(), getMContext().packageName, quickInfoLiveData?.value?.find { it.id == id })
    }

    override fun onDeleteTimeout(id: Int, timeout: Boolean) {
        super.onDeleteTimeout(id, timeout)
        quickInfoLiveData?.value?.filter { it.id == id }?.let { QuickTextSortVM().deleteQuickInfos(it) }
    }

    override fun onReleaseResources() {
    }

    override fun getEventName(): String = "QuickText"
}
