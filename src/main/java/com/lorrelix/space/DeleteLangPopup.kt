/*
 * A focusable popup whose content is a vertical list built in code. setData rebuilds the list from
 * the given items, each check box writing its state into its item, and the final button deletes
 * the files of every checked item, shows a toast and dismisses the popup.
 */
package com.lorrelix.space

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.lorrelix.api.model.DeleteLangItem
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.OnlineDictUtils
import java.io.File

/** Lists the downloaded language dictionaries with a check box each; the button deletes the checked ones. */
class DeleteLangPopup(private val context: Context) : PopupWindow(context) {
    private val list = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(48, 32, 48, 32)
    }

    init {
        contentView = list
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
    }

    fun setData(items: List<DeleteLangItem>) {
        // Clearing first lets setData be called again without doubling the rows.
        list.removeAllViews()
        for (item in items) {
            list.addView(CheckBox(context).apply {
                text = item.name
                // The checked state lives on the items themselves, so the confirm button reads it
                // from the same list that was passed in.
                setOnCheckedChangeListener { _, checked -> item.checked = checked }
            })
        }
        list.addView(Button(context).apply {
            setText(R.string.clear_dialog_confirm)
            setOnClickListener {
                items.filter { it.checked }.forEach { deleteDict(it.key) }
                ToastUtils.show(context, R.string.clear_finish_toast)
                dismiss()
            }
        })
    }

    private fun deleteDict(key: String) {
        // Other keys name a single file in the online dictionary folder; the Chinese key covers
        // three files and the Korean key one file under filesDir/mapping.
        val files = when (key) {
            "global_chinese" -> listOf("global_chinese_mapping.bin", "global_chinese_cube.bin", "global_chinese_symbol.bin")
                .map { File(OnlineDictUtils.getOnlineDictPath(context, it)) }
            "global_korea" -> listOf(File(File(context.filesDir, "mapping"), "korea_map"))
            else -> listOf(File(OnlineDictUtils.getOnlineDictPath(context, key)))
        }
        files.forEach { it.delete() }
    }
}
