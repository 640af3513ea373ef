/*
 * Lets the user free storage from one screen: clear the image disk cache, open the skin and
 * expression managers, delete downloaded language mapping files through a popup, or wipe the app's
 * data and external directories and then end the process. onCreate reads the isShowClearAll extra
 * before calling setupViews, so the wipe-all row's visibility is known when the views are set up.
 * setupViews scans for mapping files, so the language row shows only when there is something to
 * delete. Every click goes through onClick, which logs the action under one tracking event, and
 * each background job registers with EventRegistry before it starts and unregisters on the main
 * thread when it ends.
 */
package com.lorrelix.space

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import databinding.ActivityManageSpaceBinding
import com.bumptech.glide.Glide
import com.lorrelix.api.model.DeleteFromSpaceEvent
import com.lorrelix.api.model.DeleteLangItem
import com.lorrelix.areatype.widget.AlertDialogBuilder
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.EventRegistry
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.fragment.skin.MySkinActivity
import com.lorrelix.ime.font.FontManager
import com.lorrelix.pic.expression.ExpressionManagerActivity
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.OnlineDictUtils
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ManageSpaceActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivityManageSpaceBinding
    companion object {
        /**
         * Every tracking call in this screen uses this one event name, and the "click" argument
         * tells the actions apart.
         */
        const val CLEAR_STORAGE_EVENT = "clearStorage"
        @JvmStatic
        fun start(context: Context?) {
            // With a null context it falls back to the application context, which has no activity
            // task, so FLAG_ACTIVITY_NEW_TASK is set before starting.
            val intent = Intent(context ?: BaseApp.mContext, ManageSpaceActivity::class.java)
            // Screens opened through start() always hide the clear-all row; other intents without
            // this extra get the default true in onCreate.
            intent.putExtra("isShowClearAll", false)
            if (context == null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApp.mContext.startActivity(intent)
            } else {
                context.startActivity(intent)
            }
        }
    }

    private var showClearAll: Boolean = true
    private var langPopup: DeleteLangPopup? = null
    /**
     * Filled by scanDeletableLangs and handed to the popup, holding one entry per mapping file
     * found on disk, at most three.
     */
    private val langItems: MutableList<DeleteLangItem> = mutableListOf()

    /**
     * 扫描映射文件目录，筛选出可删除的语种
     */
    private fun scanDeletableLangs() {
        // Cleared first because the scan runs in setupViews and again on every language-row click,
        // and re-adding would duplicate entries.
        langItems.clear()
        val russianPath = OnlineDictUtils.getOnlineDictPath(BaseApp.mContext, "global_russian")
        val chnPath = OnlineDictUtils.getOnlineDictPath(BaseApp.mContext, "global_chinese_mapping.bin")
        // The Korean file is resolved directly under filesDir/mapping/korea_map, while the other
        // two come from OnlineDictUtils.
        val krPath = File(BaseApp.mContext.filesDir, "mapping").absolutePath + File.separator + "korea_map"
        if (File(russianPath).exists()) {
            langItems.add(DeleteLangItem("global_russian", "Русский"))
        }
        if (File(chnPath).exists()) {
            // The item key here differs from the file name checked above, so the popup works with
            // keys, not file names.
            langItems.add(DeleteLangItem("global_chinese", "中文"))
        }
        if (File(krPath).exists()) {
            langItems.add(DeleteLangItem("global_korea", "한국어"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManageSpaceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Defaults to true when the extra is absent, so only callers that pass false hide the
        // clear-all row.
        showClearAll = intent.getBooleanExtra("isShowClearAll", true)
        setupViews()
    }

    private fun setupViews() {
        binding.toolbarLayout.apply {
            toolbar.setNavigationOnClickListener { finish() }
            toolbar.setTitleTypeface(FontManager.getInstance().getTypeface())
            toolbar.setTitle(R.string.clear_storage)
        }
        binding.apply {
            clearSkin.initView()
            clearExpression.initView()
            clearGlobalLanguage.initView()
            clearSkin.isRtl = true
            clearExpression.isRtl = true
            clearGlobalLanguage.isRtl = true

            clearAll.visibility = if (showClearAll) View.VISIBLE else View.GONE
            // The scan must run before the check below; the language row is only ever switched to
            // visible here, never hidden.
            scanDeletableLangs()
            if (langItems.isNotEmpty()) {
                clearGlobalLanguage.visibility = View.VISIBLE
            }
        }
        binding.apply {
            clearTempFile.setOnClickListener(this@ManageSpaceActivity)
            clearSkin.setOnClickListener(this@ManageSpaceActivity)
            clearExpression.setOnClickListener(this@ManageSpaceActivity)
            clearAll.setOnClickListener(this@ManageSpaceActivity)
            clearGlobalLanguage.setOnClickListener(this@ManageSpaceActivity)
            clearPaste.setOnClickListener(this@ManageSpaceActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, including cancel, is ignored.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            // Matches the request code used when opening MySkinActivity from the skin row, and
            // tells subscribers on the default EventBus that the skin screen returned RESULT_OK.
            123 -> {
                EventBus.getDefault().post(DeleteFromSpaceEvent())
            }

            else -> {
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clear_all -> {
                EventTracker(BaseApp.mContext)
                    .setEvent(CLEAR_STORAGE_EVENT)
                    .addArgument("click", "clearAllDialogShow")
                    .send()
                AlertDialogBuilder(this)
                        .builder()
                        .setMessage(getString(R.string.clear_dialog_content))
                        .setNegativeButton(getString(R.string.clear_dialog_cancel)) { dialog, _ ->
                            dialog?.dismiss()
                            EventTracker(BaseApp.mContext)
                                .setEvent(CLEAR_STORAGE_EVENT)
                                .addArgument("click", "clearAllCancel")
                                .send()
                            false
                        }
                        .setPositiveButton(getString(R.string.clear_dialog_confirm)) { dialog, _ ->
                            EventTracker(BaseApp.mContext)
                                .setEvent(CLEAR_STORAGE_EVENT)
                                .addArgument("click", "clearAllConfirm")
                                .send()
                            // Registers this activity before the wipe starts; the matching
                            // unregister happens on the main thread just before the process exits.
                            EventRegistry.getInstance().register(this)
                            // Delete app data and external files in the background, then quit the process
                            AppScope.launch(Dispatchers.IO) {
                                try {
                                    // Both deletes share one try, so an exception while deleting
                                    // the data root skips the external root, and the error is
                                    // dropped.
                                    File(computeDataRoot()).deleteRecursively()
                                    File(computeExternalRoot()).deleteRecursively()
                                } catch (e: Exception) { }
                                // Reached whether or not the deletes succeeded; it unregisters on
                                // the main thread and then ends the whole process with status 0.
                                withContext(Dispatchers.Main) {
                                    EventRegistry.getInstance().unregister()
                                    exitProcess(0)
                                }
                            }
                            false
                        }.show()
            }
            R.id.clear_global_language -> {
                // Rescans on every click because the files may have changed since onCreate, and it
                // shows a toast instead of the popup when nothing is found.
                scanDeletableLangs()
                if (langItems.isEmpty()) {
                    ToastUtils.show(BaseApp.mContext, R.string.no_dict_can_delete)
                    return
                }
                showDeleteLangPopup()
            }
            R.id.clear_paste -> {
                EventTracker(BaseApp.mContext)
                    .setEvent(CLEAR_STORAGE_EVENT)
                    .addArgument("click", "clearPasteDialogShow")
                    .send()

                AlertDialogBuilder(this)
                        .builder()
                        .setMessage(getString(R.string.clear_paste_board_hint))
                        .setNegativeButton(getString(R.string.clear_dialog_cancel)) { dialog, _ ->
                            dialog?.dismiss()
                            EventTracker(BaseApp.mContext)
                                .setEvent(CLEAR_STORAGE_EVENT)
                                .addArgument("click", "clearPasteCancel")
                                .send()
                            false
                        }
                        .setPositiveButton(getString(R.string.clear_dialog_confirm)) { dialog, _ ->
                            EventTracker(BaseApp.mContext)
                                .setEvent(CLEAR_STORAGE_EVENT)
                                .addArgument("click", "clearPasteConfirm")
                                .send()

                            // Registers, then the coroutine hops back to the main thread only to
                            // unregister; no other work runs in this branch.
                            EventRegistry.getInstance().register(this)
                            AppScope.launch(Dispatchers.IO) {
                                withContext(Dispatchers.Main) {
                                    EventRegistry.getInstance().unregister()
                                }
                            }
                            false
                        }.show()
            }
            R.id.clear_temp_file -> {
                EventTracker(BaseApp.mContext)
                    .setEvent(CLEAR_STORAGE_EVENT)
                    .addArgument("click", "clearTempFile")
                    .send()
                EventRegistry.getInstance().register(this)

                AppScope.launch(Dispatchers.IO) {
                    try {
                        // Glide requires clearDiskCache to run off the main thread, which is why
                        // this runs on Dispatchers.IO; a failure is dropped and the toast below
                        // still shows.
                        Glide.get(BaseApp.mContext).clearDiskCache()
                    } catch (e: Exception) {

                    }
                    withContext(Dispatchers.Main) {
                        EventRegistry.getInstance().unregister()
                        ToastUtils.show(BaseApp.mContext, R.string.clear_finish_toast)
                    }
                }
            }
            R.id.clear_skin -> {
                // The request code 123 is what lets onActivityResult post DeleteFromSpaceEvent
                // when this screen returns RESULT_OK.
                startActivityForResult(Intent(this, MySkinActivity::class.java), 123)
                EventTracker(BaseApp.mContext)
                    .setEvent(CLEAR_STORAGE_EVENT)
                    .addArgument("click", "clearSkin")
                    .send()
            }
            R.id.clear_expression -> {
                // Started without a result, so nothing here reacts when the expression screen
                // closes.
                startActivity(Intent(this, ExpressionManagerActivity::class.java))
                EventTracker(BaseApp.mContext)
                    .setEvent(CLEAR_STORAGE_EVENT)
                    .addArgument("click", "clearExpression")
                    .send()
            }
            else -> {
            }
        }
    }

    /**
     * Returns the parent of the external cache directory, which is the app's own external files
     * root, or "" when external storage is not mounted or the cache dir is unavailable.
     */
    private fun computeExternalRoot(): String {
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            return ""
        }
        val externalCacheDir = BaseApp.mContext.externalCacheDir ?: return ""
        return externalCacheDir.parentFile!!.absolutePath
    }

    private fun computeDataRoot(): String {
        // Context.getDataDir exists only from API 24; older devices read the same path from
        // applicationInfo.dataDir.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return BaseApp.mContext.applicationInfo.dataDir
        }
        return BaseApp.mContext.dataDir.absolutePath
    }



    private fun showDeleteLangPopup() {
        // Any open popup is dismissed and the field cleared, so the check below always passes and
        // a fresh popup is built from the latest scan.
        langPopup?.dismiss()
        langPopup = null
        EventTracker(BaseApp.mContext)
            .setEvent(CLEAR_STORAGE_EVENT)
            .addArgument("click", "clearDictDialogShow")
            .send()
        if (langPopup == null) {
            val popup = DeleteLangPopup(this)
            langPopup = popup
            popup.setData(langItems)
            // Anchored to the language row's window, placed at the top, centred horizontally, with
            // zero offsets.
            popup.showAtLocation(binding.clearGlobalLanguage, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }
}
