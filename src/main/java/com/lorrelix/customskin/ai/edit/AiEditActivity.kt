/*
 * Shows the progress and outcome of an AI effect job on one picture and lets the user pick a
 * result to return to the caller. A caller opens it with Launcher.start for a result. onCreate
 * reads the path, style id and quality extras, shows blurred previews, asks AiEditModel to run the
 * job, then observes its LiveData. resultLiveData decides which of the making, edit and failure
 * views is visible and fills the horizontal list. A tap in the list writes the chosen info to
 * infoLiveData, whose observer loads that image, and Edit downloads it off the main thread and
 * returns its file path with RESULT_OK.
 */
package com.lorrelix.customskin.ai.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.AiEditBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorrelix.DictResourceLocator
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.areatype.widget.AlertDialogBuilder
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.BlurTransformation
import com.lorrelix.util.RtlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiEditActivity : BaseActivity() {

    /**
     * start uses startActivityForResult with REQUEST_CODE, so the edit result arrives in the
     * caller's onActivityResult; the three extra keys double as the saved-state keys below.
     */
    companion object Launcher {
        private const val EXTRA_PIC_PATH = "ai_pic_path"
        private const val EXTRA_STYLE_ID = "ai_style_id"
        private const val EXTRA_PIC_QUALITY = "ai_pic_quality" // 压缩质量

        /**
         * Sent back as the "fromCamera" extra in the result intent built by onEditClick.
         */
        const val SOURCE = "ai"

        const val REQUEST_CODE = 23432

        @JvmStatic
        fun start(context: Activity, path: String, styleId: String, quality: String) {
            val intent = Intent(context, AiEditActivity::class.java)
            intent.putExtra(EXTRA_PIC_PATH, path)
            intent.putExtra(EXTRA_STYLE_ID, styleId)
            intent.putExtra(EXTRA_PIC_QUALITY, quality)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * viewModels() scopes the model to this activity, so its LiveData values outlive configuration
     * changes.
     */
    private val viewModel: AiEditModel by viewModels()
    /**
     * Assigned in onCreate; the binding getter throws if read before that.
     */
    private var _binding: AiEditBinding? = null
    private val binding: AiEditBinding
        get() = _binding!!

    /**
     * Filled from intent extras in onCreate and from saved state, falling back to an empty string
     * when absent.
     */
    private var picPath: String = ""
    private var styleId: String = ""
    private var quality: String = ""
    private val adapter = AiEditAdapter(mutableListOf())

    /**
     * One timestamp shared by onItemClick, onRedoClick and onEditClick, so a tap on any of them
     * within the double-tap timeout of the last accepted tap is dropped. With a 300 ms timeout,
     * taps at 1000 and 1200 ms leave only the first.
     */
    private var lastClickTime = 0.0

    /**
     * Wired up only in debug mode, where messageEvent text is shown in a dialog.
     */
    private fun showError(msg: String?) {
        AlertDialogBuilder(this)
            .create()
            .setTitle("error msg")
            .setMessage(msg)
            .show()
    }

    /**
     * Marks exactly one item selected: every row is cleared first, then the tapped one is set.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val now = System.currentTimeMillis().toDouble()
        if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
            return
        }
        lastClickTime = now
        // Bounds and null checks skip taps whose position no longer fits the current list.
        if (position >= 0 && position < this.adapter.data.size) {
            val item = this.adapter.getItem(position)
            if (item != null) {
                this.adapter.data.forEach {
                    it.isSelected = false
                }
                item.isSelected = true
                // Writing infoLiveData triggers showImage through the observer registered in
                // onCreate.
                viewModel.infoLiveData.value = item
                // The whole list is redrawn because the previously selected row can be anywhere.
                this.adapter.notifyDataSetChanged()
            }
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Making status shows the progress group, success shows the edit button, and any other status
     * shows the failure group with a toast. A null result leaves visibility unchanged.
     */
    private fun onResultChanged(aiResultBean: AiResultBean?) {
        if (aiResultBean != null) {
            if (aiResultBean.isMakingStatus()) {
                binding.editMakingGroup.visibility = View.VISIBLE
                binding.editBtn.visibility = View.GONE
                binding.editFailGroup.visibility = View.GONE
            } else if (aiResultBean.isMakingSuccess()) {
                binding.editMakingGroup.visibility = View.GONE
                binding.editBtn.visibility = View.VISIBLE
                binding.editFailGroup.visibility = View.GONE
            } else {
                binding.editMakingGroup.visibility = View.GONE
                binding.editBtn.visibility = View.GONE
                binding.editFailGroup.visibility = View.VISIBLE
                // STATUS_INVALID_IMAGE gets its own message. Every other result that is neither making nor
                // success gets the generic failure toast.
                if (aiResultBean.status == AiResultBean.STATUS_INVALID_IMAGE) {
                    ToastUtils.show(this, R.string.ai_skin_invalidate_image)
                } else {
                    ToastUtils.show(this, R.string.ai_edit_make_failed)
                }
            }
        }
        // The list takes the new infos, or is emptied when the result or its infos are null.
        if (aiResultBean?.infos != null) {
            adapter.setNewData(aiResultBean.infos)
        } else {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null info does nothing. Otherwise aiProgress stays visible until Glide reports either
     * success or failure.
     */
    private fun showImage(result: AiResultBean.AiResultInfo?) {
        if (result != null) {
            binding.aiProgress.visibility = View.VISIBLE
            Glide.with(this@AiEditActivity)
                .load(result.url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.aiProgress.visibility = View.GONE
                        // Returning false lets Glide still apply its normal handling to the
                        // target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: com.bumptech.glide.request.target.Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.aiProgress.visibility = View.GONE
                        return false
                    }
                })
                .into(binding.resultImage)
        }
    }

    /**
     * Re-runs the job with the same inputs after logging the redo.
     */
    private fun onRedoClick(view: View) {
        val now = System.currentTimeMillis().toDouble()
        if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
            return
        }
        lastClickTime = now

        EventTracker(BaseApp.context)
            .setEvent("AISkin")
            .addParam("AIGenPage_action","redo")
            .addParam("AIGenPage_redo_click", styleId)
            .send()

        // Same path, style id and quality as the first run in onCreate.
        viewModel.makeAiEffect(this, picPath, styleId, quality)
    }

    private fun onQuitClick(view: View) {
        EventTracker(BaseApp.context)
            .setEvent("AISkin")
            .addParam("AIGenPage_action","quit")
            .send()

        onBackPressed()
    }

    /**
     * Cancels the model's task and finishes without setResult, so the caller receives
     * RESULT_CANCELED.
     */
    private fun onCancelClick(view: View) {
        EventTracker(BaseApp.context)
            .setEvent("AISkin")
            .addParam("AIGenPage_action","cancel")
            .send()

        viewModel.cancelTask()
        finish()
    }

    private fun onEditClick(view: View) {

        val now = System.currentTimeMillis().toDouble()
        if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
            return
        }
        lastClickTime = now

        // Nothing happens until an item has been chosen in the list.
        val info = viewModel.infoLiveData.value
        if (info != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                val file = try {
                    // submit().get() blocks until the download ends, so it runs on the IO
                    // dispatcher. Any exception becomes null and ends in the failure toast.
                    withContext(Dispatchers.IO) {
                        Glide.with(this@AiEditActivity)
                            .downloadOnly()
                            .load(info.url)
                            .submit()
                            .get()
                    }
                } catch (e: Exception) {
                    null
                }
                if (file != null) {
                    // Tracked as the style id for AI results and as "orig" for the original
                    // picture.
                    val trackId = if (info.isAi){styleId}else{"orig"}
                    EventTracker(BaseApp.context)
                        .setEvent("AISkin")
                        .addParam("AIGenPage_action","edit")
                        .addParam("AIGenPage_edit_click", trackId)
                        .send()

                    // The result carries the cached download path, the source tag, whether it is
                    // an AI result, and the task and style ids, which are null when no result has
                    // arrived.
                    val intent = Intent()
                    intent.putExtra("image", file.path)
                    intent.putExtra("fromCamera", SOURCE)
                    intent.putExtra("IS_AI_SKIN", info.isAi)
                    intent.putExtra("AI_SKIN_TASK_ID", viewModel.resultLiveData.value?.task_id)
                    intent.putExtra("AI_SKIN_STYLE_ID", viewModel.resultLiveData.value?.styleId)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    ToastUtils.show(this@AiEditActivity, com.lorrelix.imageeditor.R.string.opera_fail)
                }
            }
        }
    }

    override fun onBackPressed() {
        // The status label is read from the current result before leaving: making maps to
        // back_wait, success to back_success, cancel or failure to back_fail.
        var status = "unKnow"
        viewModel.resultLiveData.value?.let {
            status = if(it.isMakingStatus()){
                "back_wait"
            }else if(it.isMakingSuccess()){
                "back_success"
            }else if(it.isMakingCancel() || it.isMakingFailed()){
                "back_fail"
            }else{
                "unKnow"
            }
        }

        super.onBackPressed()

        EventTracker(BaseApp.context)
            .setEvent("AISkin")
            .addParam("AIGenPage_action",status)
            .addParam("AIGenPage_back_click",styleId)
            .send()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = AiEditBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // A transparent status bar with layout-fullscreen flags lets the content draw behind it.
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        picPath = intent.getStringExtra(EXTRA_PIC_PATH) ?: ""
        styleId = intent.getStringExtra(EXTRA_STYLE_ID) ?: ""
        // This default quality string is passed to makeAiEffect when the caller sent none;
        // onRestoreInstanceState uses the same default.
        quality = intent.getStringExtra(EXTRA_PIC_QUALITY) ?: "90,80,70,60,50"

        // Without a path the method returns here. No job starts, and no observers or click
        // listeners are attached, the back button included.
        if (TextUtils.isEmpty(picPath)){
            return
        }

        Glide.with(this).asDrawable().load(R.drawable.ai_edit_process).into(binding.loadingImage)
        // Blurred copies of the source picture fill the result area, with radius 50, and the
        // background, with radius 80, while the job runs.
        Glide.with(binding.resultImage).load(picPath).transform(BlurTransformation(50)).into(binding.resultImage)
        Glide.with(binding.blurBg).load(picPath).transform(BlurTransformation(80)).into(binding.blurBg)

        viewModel.makeAiEffect(this, picPath, styleId, quality)

        // messageEvent is observed only in debug mode.
        if (DictResourceLocator.isDebugMode()) {
            viewModel.messageEvent.observe(this) { showError(it) }
        }
        viewModel.resultLiveData.observe(this) { onResultChanged(it) }
        viewModel.infoLiveData.observe(this) { showImage(it) }

        binding.redoBtn.setOnClickListener { onRedoClick(it) }
        binding.quitBtn.setOnClickListener { onQuitClick(it) }
        binding.cancelBtn.setOnClickListener { onCancelClick(it) }
        binding.editBtn.setOnClickListener { onEditClick(it) }

        binding.recyclerView.adapter = adapter
        // reverseLayout follows RtlUtils.isRtl(), so items run from the right in right-to-left
        // layouts.
        binding.recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, RtlUtils.isRtl())
        val decWidth = DimenUtils.getDimension(R.dimen.ai_edit_dec_width).toInt()
        val itemWidth = DimenUtils.getDimension(R.dimen.ai_edit_item_width).toInt()
        // The decoration is given the divider width and item width read from dimens.
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(decWidth, itemWidth))
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }

        // The back arrow is turned 180 degrees to point the other way in right-to-left layouts.
        if (RtlUtils.isRtl()){
            binding.backBtn.rotation = 180f
        }
        binding.backBtn.setOnClickListener { onBackClick(it) }

        EventTracker(BaseApp.context)
            .setEvent("AISkin")
            .addParam("AIGenPage_show",styleId)
            .send()
    }

    /**
     * This runs after onCreate, so restored values only reach later calls such as redo and
     * tracking; onCreate has already used the intent extras.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        picPath = savedInstanceState.getString(EXTRA_PIC_PATH,"")
        styleId = savedInstanceState.getString(EXTRA_STYLE_ID,"")
        quality = savedInstanceState.getString(EXTRA_PIC_QUALITY,"90,80,70,60,50")
    }

    /**
     * The three inputs are stored under the same keys as the intent extras.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_PIC_PATH,picPath)
        outState.putString(EXTRA_STYLE_ID,styleId)
        outState.putString(EXTRA_PIC_QUALITY,quality)
    }
}
