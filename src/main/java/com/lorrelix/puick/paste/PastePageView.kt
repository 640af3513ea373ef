package com.lorrelix.puick.paste

import android.content.Context
import android.view.WindowManager
import com.lorrelix.api.model.PasteInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
import com.lorrelix.ime.LorrelixSoftKeyboard
import com.lorrelix.puick.PuickItem
import com.lorrelix.puick.PuickPageAdapter
import com.lorrelix.puick.PuickPageView
import com.lorrelix.puick.lock.PasteResetPwdPanel
import com.lorrelix.puick.lock.PuickLockManager
import kotlinx.coroutines.launch

/** The clipboard page: the copied texts, newest first (PasteLiveData); they can be edited and shared. */
class PastePageView(context: Context) : PuickPageView(context) {
    private val pastes = PasteLiveData().getPasteList()

    override fun attachKeyboard(keyboard: LorrelixSoftKeyboard?) {
        super.attachKeyboard(keyboard)
        pastes?.observe(this) { list -> getMAdapter().setNewData(list.map { PuickItem(it.id, it.content) }) }
    }

    override fun isEditEnabled(): Boolean = true

    override fun isShareEnabled(): Boolean = true

    override fun onEdit(adapter: PuickPageAdapter, position: Int) {
        val item = adapter.getData()[position]
        super.onEdit(adapter, position)
        PasteEditActivity.launchWithContent(getMContext(), item.id, item.content)
    }

    override fun onDeleteTimeout(id: Int, timeout: Boolean) {
        super.onDeleteTimeout(id, timeout)
        AppScope.launch(DbDispatchers.dispatcher()) {
            AppDatabase.getInstance(BaseApp.mContext).pasteDao().delete(PasteInfo("", 0, false, false).apply { this.id = id })
        }
    }

    /** The card's lock button: a closed clipboard lock opens with its password (PasteResetPwdPanel). */
    override fun onUndoChanged(id: Int, undo: Boolean) {
        val lock = PuickLockManager.INSTANCE
        if (!lock.isEnabled) return
        if (lock.mode == 1) {
            lock.onLockTap(false)
            return
        }
        val panel = PasteResetPwdPanel(getMContext()) { ok -> if (ok) lock.onLockTap(true) }
        // The keyboard's window holds the panel, as it holds the keyboard's other dialogs.
        panel.window?.let { window ->
            window.attributes = window.attributes.apply {
                token = windowToken
                type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            }
        }
        panel.show()
    }

    override fun onReleaseResources() {
    }

    override fun getEventName(): String = "PasteBoardNew"
}
