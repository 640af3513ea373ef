/*
 * Shows the user's AI skin records in a two-column grid. Records can be deleted in an edit mode,
 * and a chosen image is returned to the caller. AiRecordModel feeds the records LiveData, whose
 * lists are diffed into the adapter. Its loading LiveData doubles as the edit-mode flag set by the
 * toolbar menu. Tapping an image downloads it through Glide off the main thread, reports two
 * analytics events and finishes with RESULT_OK, passing the file path and AI metadata. Callers
 * open the screen with start(), which uses REQUEST_CODE.
 */
package com.lorrelix.customskin.ai.record

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewConfiguration
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.ActivityAiRecordBinding
import app.databinding.AiRecordEmptyBinding
import com.bumptech.glide.Glide
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.GridSpaceDecoration
import com.lorrelix.baselibrary.RtlGridLayoutManager
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.ime.font.FontManager
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.RtlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiRecordActivity: BaseActivity() {
    /**
     * Null until onCreate inflates it; getBinding() is the accessor used everywhere else.
     */
    private var binding: ActivityAiRecordBinding? = null
    private val viewModel: AiRecordModel by viewModels()
    private var emptyBinding: AiRecordEmptyBinding? = null
    /**
     * Starts empty and is filled only by the records observer.
     */
    private val adapter = AiRecordAdapter(mutableListOf())
    /**
     * Shared by item taps and child taps, so a tap on either is dropped if it comes within the
     * double-tap timeout of the last accepted one.
     */
    private var lastClickTime: Double = 0.0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiRecordBinding.inflate(LayoutInflater.from(this))
        setContentView(getBinding().root)
        val toolbar = getBinding().toolbar
        toolbar.setTitle(R.string.ai_record_title)
        toolbar.setTitleTypeface(FontManager.getInstance().typeface)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        toolbar.setMenuIcon(com.lorrelix.baselibrary.R.drawable.toolbar_delete)
        toolbar.setMenuTextColor(toolbar.resources.getColor(com.lorrelix.emojicon.R.color.keyboard_primary_color))
        toolbar.setMenuText(getString(R.string.common_finish))
        toolbar.setMenuMode(true)
        toolbar.setOnMenuClickListener {
            when (it.id) {
                // The icon puts the screen into edit mode by setting loading to true, which the
                // loading observer passes on to the adapter; the text item reverses both.
                R.id.toolbar_icon -> {
                    toolbar.setMenuMode(false)
                    viewModel.loading.value = true

                }
                R.id.toolbar_text_menu -> {
                    toolbar.setMenuMode(true)
                    viewModel.loading.value = false
                }

            }
        }
        emptyBinding = AiRecordEmptyBinding.inflate(LayoutInflater.from(this), getBinding().recyclerView, false)
        adapter.setEmptyView(emptyBinding?.root)
        getBinding().recyclerView.adapter = adapter
        val layoutManager = RtlGridLayoutManager(this, 2)
        // View type 0 takes one of the two columns, type 1 spans the full row, and any other type
        // also takes the full span count.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when(adapter.getItemViewType(position)) {
                    0 -> 1
                    1 -> 2
                    else -> layoutManager.spanCount
                }
            }
        }
        layoutManager.setRtl(RtlUtils.isRtl())
        getBinding().recyclerView.layoutManager = layoutManager
        adapter.setOnItemClickListener { _, _, position ->
            val now = System.currentTimeMillis().toDouble()
            // lastClickTime is updated only when a tap is accepted, so a burst of quick taps
            // counts as one.
            if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) return@setOnItemClickListener
            lastClickTime = now
            // The clicked position may no longer match the data, so out-of-range positions are
            // ignored.
            if (position < 0 || position >= adapter.data.size) return@setOnItemClickListener
            // While edit mode is on, tapping an item does not select it.
            if (viewModel.loading.value == true) return@setOnItemClickListener
            val info = adapter.data[position] ?: return@setOnItemClickListener
            // Type-1 items fill a whole row and are not selectable images.
            if (info.itemType == 1) return@setOnItemClickListener
            lifecycleScope.launch(Dispatchers.Main) {
                val file = try {
                    // submit().get() blocks until the download ends, so it runs on the IO
                    // dispatcher; any exception turns into null and leads to the failure toast.
                    withContext(Dispatchers.IO) {
                        Glide.with(this@AiRecordActivity)
                                .downloadOnly()
                                .load(info.url)
                                .submit()
                                .get()
                    }
                } catch (e: Exception) {
                    null
                }
                if (file != null) {
                    // Records that are not AI results are reported under the style id "orig".
                    val styleId = if (info.isAi) info.styleId else "orig"
                    EventTracker(BaseApp.context).category("AISkin").event("genList_pic_click", styleId).report()
                    EventTracker(BaseApp.context).category("customSkin").event("from", "genList").report()

                    val intent = Intent()
                    intent.putExtra("image", file.path)
                    // SOURCE_TAG lets the receiving screen tell that the image came from this
                    // record list.
                    intent.putExtra("fromCamera", SOURCE_TAG)
                    intent.putExtra("IS_AI_SKIN", info.isAi)
                    intent.putExtra("AI_SKIN_TASK_ID", info.taskId)
                    intent.putExtra("AI_SKIN_STYLE_ID", info.styleId)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    ToastUtils.show(this@AiRecordActivity, com.lorrelix.imageeditor.R.string.opera_fail)
                }

            }
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            val now = System.currentTimeMillis().toDouble()
            if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) return@setOnItemChildClickListener
            lastClickTime = now
            // Any child-view click deletes the record at that position through the view model; the
            // records observer then refreshes the list.
            viewModel.deleteRecord(position)
        }
        viewModel.records.observe(this) {
            // The observed list is copied into a new list before being handed to the diff
            // callback.
            val list = mutableListOf<AiRecordInfo>()
            list.addAll(it)
            adapter.setNewDiffData(AiRecordDiffCallback(list))
        }

        viewModel.loading.observe(this) {
            adapter.isEditMode = it
            // A full refresh is used because edit mode changes how every visible cell is drawn.
            adapter.notifyDataSetChanged()
        }
        val space = resources.getDimension(R.dimen.d_12).toInt()
        getBinding().recyclerView.addItemDecoration(GridSpaceDecoration(space, space, getBinding().recyclerView))
        viewModel.fetchData()
    }

    private fun getBinding(): ActivityAiRecordBinding {
        // Throws if called before onCreate has set binding.
        return binding!!
    }

    companion object {
        /**
         * The caller matches this code in onActivityResult to read the returned image and AI
         * extras.
         */
        const val REQUEST_CODE = 85263
        const val SOURCE_TAG = "ai_record"
        @JvmStatic
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, AiRecordActivity::class.java), REQUEST_CODE)
        }
    }
}
