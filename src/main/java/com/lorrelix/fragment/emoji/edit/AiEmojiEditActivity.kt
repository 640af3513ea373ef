/*
 * Shows the outcome of an AI emoji job for one photo and lets the user pick generated images and
 * copy them into the directory from AiSkinConfig.getEmojiDir(). The screen opens in one of two
 * ways. With a photo Uri, style id and quality string, it starts the job through AiEmojiEditModel.
 * With a serialized AiResultBean, it restores the result without starting a job. The model's
 * resultLiveData drives the screen: its status switches between making, success and failure views,
 * its infos fill a three-column grid, and the isSelected/isDownloaded flags on those infos decide
 * whether saving is enabled. Saving goes through buyAndSave, which saves directly, reuses a
 * purchase recorded by AiEmojiRecordUtil, or exchanges coins first; saveToKeyboard then copies the
 * selected files on IO threads and opens InputTestActivity.
 */
package com.lorrelix.fragment.emoji.edit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.lorrelix.DictResourceLocator
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.areatype.widget.AlertDialogBuilder
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.GridSpaceDecoration
import com.lorrelix.baselibrary.RtlGridLayoutManager
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.EventRegistry
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.FileUtils
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.billings.VipUserTools
import com.lorrelix.common.util.info.DeviceInfo
import com.lorrelix.customskin.ai.AiSkinConfig
import com.lorrelix.fragment.emoji.AiEmojiRecordUtil
import com.lorrelix.gifts.SubscriptionsDialogActivity
import com.lorrelix.gifts.TaskAccountUtil
import com.lorrelix.gifts.VipDetailActivity
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.view.InputTestActivity
import com.lorrelix.util.BlurTransformation
import com.lorrelix.util.FaceImageBinder
import com.lorrelix.util.Logger
import com.lorrelix.util.RtlUtils
import databinding.ActivityAiEmojiEditBinding
import event.KeyboardTabEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class AiEmojiEditActivity : BaseActivity(){

    /**
     * Holds the job state (resultLiveData, faceUrlLiveData, styleId) so it survives configuration
     * changes while the activity views are rebuilt.
     */
    private val viewModel: AiEmojiEditModel by viewModels()

    private var binding : ActivityAiEmojiEditBinding? = null
    /**
     * Valid only after onCreate assigns binding; any access before that throws.
     */
    private val requireBinding : ActivityAiEmojiEditBinding get() = binding!!
    /**
     * Comes from the intent data on the fresh-job path or from the bean's orinUrl on the restore
     * path. If it ends up null, onCreate stops before wiring any listener.
     */
    private var imageUri: Uri? = null
    /**
     * Shared by the vipSave button and grid item taps, so a tap on either within the double-tap
     * timeout of an accepted tap on the other is also dropped.
     */
    private var lastClickTime = 0.0
    private var picQuality: String = ""
    /**
     * True when the screen was restored from an AiResultBean. In that case onCreate skips the
     * progress animation and never calls makeAiEffect.
     */
    private var fromResultJson = false

    /**
     * Starts empty; the resultLiveData observer replaces or clears its list on every emission.
     */
    private val adapter = AiEmojiEditAdapter(ArrayList())

    companion object {
        private const val STYLE_ID_KEY = "ai_style_id"
        private const val PIC_QUALITY_KEY = "ai_pic_quality"
        private const val RESULT_JSON_KEY = "RESULT_JSON"


        // Fresh-job entry: the photo travels as the intent data, and styleId and quality travel as
        // extras read back in onCreate.
        @JvmStatic
        fun start(context: Activity, uri: Uri, styleId: String, quality: String) {
            val starter = Intent(context, AiEmojiEditActivity::class.java)
            starter.data = uri
            starter.putExtra(STYLE_ID_KEY, styleId)
            starter.putExtra(PIC_QUALITY_KEY, quality)
            context.startActivity(starter)
        }

        // Restore entry: the whole bean is passed as a JSON string under RESULT_JSON_KEY. No Uri
        // is set on the intent, so onCreate takes imageUri from the bean.
        @JvmStatic
        fun startWithResult(context: Activity, resultJson: AiResultBean) {
            val starter = Intent(context, AiEmojiEditActivity::class.java)
            starter.putExtra(RESULT_JSON_KEY, JsonUtil.getInstance().toJson(resultJson))
            context.startActivity(starter)
        }
    }

    /**
     * Pressing back never leaves at once. A dialog asks first: the stay button only reports an
     * event, and the cancel button runs the default back handling and then reports the exit.
     */
    override fun onBackPressed(){
        AlertDialogBuilder(this).create()
            .setMessage(getString(R.string.ai_emoji_edit_dialog_msg))
            .setPositiveButton(
                getString(R.string.ai_emoji_edit_dialog_stay)
            ) { dialog, view ->
                handleStayClick(dialog, view)
            }
            .setNegativeButton(getString(R.string.ai_emoji_edit_dialog_cancel), { _, _ ->
                super.onBackPressed()
                // Reports "exit" here, and logBackAction then reports a second GenPage_action
                // describing the job state at that moment.
                EventTracker(BaseApp.sContext)
                    .setCategory("FaceSticker")
                    .addParam("GenPage_action", "exit")
                    .report()
                logBackAction() // 打点逻辑
                false
            })
            .show()
    }

    /**
     * Everything after the early return on a null imageUri depends on that Uri, including the
     * click listeners and grid setup.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiEmojiEditBinding.inflate(LayoutInflater.from(this))
        setContentView(requireBinding.root)
        // A transparent status bar with layout-fullscreen flags lets the blurred background draw
        // behind the status bar.
        window.statusBarColor = 0
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // 处理 AiResultBean 数据或从 Intent Extras 中获取 Uri
        val resultJson = intent.getStringExtra(RESULT_JSON_KEY)

        // When both a result JSON and intent data are present, the JSON path wins and the intent
        // data is ignored.
        if (!resultJson.isNullOrEmpty()) {
            val resultBean = JsonUtil.getInstance().fromJson(resultJson, AiResultBean::class.java)
            resultBean.apply {
                // These values are set before the observers below are registered. LiveData still
                // delivers the latest value once the activity is started, so the restored result
                // renders through the same observer code.
                viewModel.resultLiveData.value = resultBean
                viewModel.faceUrlLiveData.value = faceUrl
                viewModel.styleId = styleId ?: ""
                // The restore path always uses this fixed quality string; the fresh path uses it
                // only when the extra is missing.
                picQuality = "90,80,70,60,50"
                imageUri = Uri.parse(orinUrl)
            }
            fromResultJson = true // 设置标志
        } else {
            imageUri = intent.data
            val styleId = intent.getStringExtra(STYLE_ID_KEY)
            viewModel.styleId = styleId ?: ""

            val quality = intent.getStringExtra(PIC_QUALITY_KEY)
            picQuality = quality ?: "90,80,70,60,50"
        }

        if (imageUri == null) return

        // Only the fresh path shows the GIF progress and blurred preview and starts the job; a
        // restored result is already final.
        if (!fromResultJson) {
            Glide.with(this).asGif().load(R.drawable.ai_edit_process).into(requireBinding.makingProgress)
            Glide.with(requireBinding.makingImage).load(imageUri)
                .transform(BlurTransformation(50)).into(requireBinding.makingImage)

            // 调用 ViewModel 来启动操作
            viewModel.makeAiEffect(this, imageUri!!, viewModel.styleId, picQuality)
        }
        // The backdrop uses a stronger blur (80) than the making preview (50) and is set on both
        // paths.
        Glide.with(requireBinding.blurBackground).load(imageUri).transform(BlurTransformation(80))
            .into(requireBinding.blurBackground)

        // The raw error message dialog is shown only when DictResourceLocator.isDebugMode() is true.
        if (DictResourceLocator.isDebugMode()) {
            // Each messageEvent value opens its own dialog, so repeated errors stack dialogs.
            viewModel.messageEvent.observe(this) { msg ->
                AlertDialogBuilder(this).create()
                    .setTitle("error msg")
                    .setMessage(msg)
                    .show()
            }
        }
        // A null url is ignored. An empty string falls back to the original photo, and any other
        // value is parsed as the face image Uri.
        viewModel.faceUrlLiveData.observe(this) { url ->
            if (url != null) {
                val uri = if (url.isEmpty()) imageUri else Uri.parse(url)
                FaceImageBinder(uri, requireBinding.aiFaceImage, requireBinding.aiFaceBg).bind()
            }
        }

        // Three branches: making shows the animation and hides both save groups; success shows the
        // face group and refreshes save state and coin text; anything else shows the exit button
        // and a toast.
        viewModel.resultLiveData.observe(this) { result ->
            if (result != null) {
                if (result.isMakingStatus()) {
                    if (!requireBinding.makingAnim.isAnimating) {
                        requireBinding.makingAnim.startAnimation()
                    }
                    requireBinding.editMakingGroup.visibility = View.VISIBLE
                    requireBinding.aiFaceGroup.visibility = View.GONE
                    requireBinding.editExitRedo.visibility = View.GONE
                    updateSuccessGroup(false)
                } else if (result.isMakingSuccess()) {
                    requireBinding.editMakingGroup.visibility = View.GONE
                    requireBinding.aiFaceGroup.visibility = View.VISIBLE
                    requireBinding.editExitRedo.visibility = View.GONE
                    updateSuccessGroup(true)
                    updateSaveState()
                    updateCoinText()
                } else {
                    requireBinding.editMakingGroup.visibility = View.GONE
                    requireBinding.aiFaceGroup.visibility = View.VISIBLE
                    requireBinding.editExitRedo.visibility = View.VISIBLE
                    updateSuccessGroup(false)
                    // Status 1007 picks the emoji_no_face message; every other non-making,
                    // non-success state shows the generic make-failed message.
                    if (result.status == 1007) {
                        ToastUtils.showShort(this, R.string.emoji_no_face)
                    } else {
                        ToastUtils.showShort(this, R.string.ai_edit_make_failed)
                    }
                }
            }
            // Runs even for a null result, so a null emission empties the grid.
            if (result?.infos != null) {
                adapter.setNewData(result.infos)
            } else {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
            }
        }
        requireBinding.editExitRedo.setOnClickListener {
            EventTracker(BaseApp.sContext).setCategory("FaceSticker")
                .addParam("GenPage_action", "quit")
                .report()
            finish()
        }

        // Unlike the exit button, cancel also asks the model to cancel the running task before
        // closing.
        requireBinding.editCancel.setOnClickListener {
            EventTracker(BaseApp.sContext).setCategory("FaceSticker")
                .addParam("GenPage_action", "cancel")
                .report()
            viewModel.cancelTask()
            finish()
        }

        requireBinding.vipSave.setOnClickListener {
            val now = System.currentTimeMillis().toDouble()
            // Example: if the timeout is 300 ms and the last accepted tap was 200 ms ago, this tap
            // is ignored and lastClickTime is not updated.
            if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                return@setOnClickListener
            }
            lastClickTime = now
            EventTracker(BaseApp.sContext).setCategory("FaceSticker")
                .addParam("GenPage_action", "save")
                .report()
            buyAndSave()
        }

        // No debounce here, so quick repeated taps can call buyAndSave more than once.
        requireBinding.coinSave.setOnClickListener {
            EventTracker(BaseApp.sContext).setCategory("FaceSticker")
                .addParam("GenPage_action", "coin")
                .report()
            buyAndSave()
        }

        // onResume re-evaluates which save buttons to show when the user comes back from this
        // screen.
        requireBinding.subscribeVip.setOnClickListener {
            startActivity(Intent(this, SubscriptionsDialogActivity::class.java))
            EventTracker(BaseApp.sContext).setCategory("FaceSticker")
                .addParam("GenPage_action", "VIP")
                .report()
        }

        requireBinding.vipDetailEntry.setOnClickListener {
            startActivity(Intent(this, VipDetailActivity::class.java))
        }

        requireBinding.editList.adapter = adapter
        // Three columns, mirrored when the locale is right-to-left.
        val layoutManager = RtlGridLayoutManager(this, 3)
        layoutManager.setRtl(RtlUtils.isRtl())
        requireBinding.editList.layoutManager = layoutManager

        //添加间隔线
        val dimension = DimenUtils.getDimension(R.dimen.ai_edit_dec_width).toInt()
        // The same spacing is used horizontally and vertically between grid cells.
        requireBinding.editList.addItemDecoration(GridSpaceDecoration(dimension, dimension))


        // Shares lastClickTime with vipSave, so this tap is debounced against save taps too.
        adapter.setOnItemClickListener { _, _, position ->
            val now = System.currentTimeMillis().toDouble()
            if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                return@setOnItemClickListener
            }
            lastClickTime = now
            // The bounds check guards against a stale position after the list was replaced or
            // cleared.
            if (position >= 0 && position < adapter.data.size) {
                val item = adapter.getItem(position)
                // Only downloaded items can be toggled. A selected item is unselected by a second
                // tap, and the save buttons follow the new selection.
                if (item != null && item.isDownloaded) {
                    item.isSelected = !item.isSelected
                    adapter.notifyItemChanged(position)
                    updateSaveState()
                }
            }
        }

        // Recomputes save state whenever the adapter reports a download, because an already
        // selected item only counts once it is downloaded.
        adapter.downloadListener = { _, _ ->
            updateSaveState()
        }

        if (RtlUtils.isRtl()) {
            requireBinding.editBack.rotation = 180f
        }
        requireBinding.editBack.setOnClickListener {
            onBackPressed()
        }
    }



    /**
     * isVipActive is read again here, so a change made while another screen was open switches
     * between the vipSave button and the coin/subscribe group.
     */
    override fun onResume() {
        super.onResume()
        viewModel.resultLiveData.value?.let { currentData ->
            updateSuccessGroup(currentData.isMakingSuccess())
        }
    }

    /**
     * Stops the record only while the model is still processing, then reports which state the user
     * left from.
     */
    private fun logBackAction() {
        stopRecord() // 停止录制逻辑
        // Example: a cancelled or failed job reports "back_fail"; with no result at all, or a
        // state none of the checks match, it reports "unKnow".
        val dataAction = viewModel.resultLiveData.value?.run {
            when {
                isMakingStatus() -> "back_wait"
                isMakingSuccess() -> "back_success"
                isMakingCancel() || isMakingFailed() -> "back_fail"
                else -> "unKnow"
            }
        } ?: "unKnow"

        EventTracker(BaseApp.sContext).setCategory("FaceSticker")
            .addParam("GenPage_action", dataAction)
            .report()
    }


    /**
     * Falls back to 100000 when there is no result or the result has no price.
     */
    val price: Int?
        get() = viewModel.resultLiveData.value?.price ?: 100000


    /**
     * VIP users save straight away. Others save for free if this task was already bought,
     * otherwise they pay coins first (or see the VIP screen when they have too few).
     */
    private fun buyAndSave() {
        // checkVipSaveState runs first; when it returns true it has already saved, so nothing is
        // bought.
        if (!isVipActive) {
            if (checkVipSaveState()) {
                return
            }
            val price: Int = this.price ?: run {
                Logger.debug(AiSkinConfig.TAG, "get price failed")
                return
            }
            // Example: a price of 50 with 30 capped coins opens VipDetailActivity and stops
            // without buying.
            if (price > TaskAccountUtil.getInstance().getAccountCoinCapped()) {
                // 积分不够
                startActivity(Intent(this, VipDetailActivity::class.java))
                return
            }
            // The key joins account and task id, so the same user buying the same task twice sends
            // the same key.
            val taskId = buildTaskKey()

            // Registered before the request. The failure callback unregisters, and on success
            // saveToKeyboard registers again and unregisters when copying ends.
            EventRegistry.getInstance().register(this)
            TaskAccountUtil.getInstance().exchangeCoinRequest(taskId, 5, object : TaskAccountUtil.TaskCallBack{
                override fun onRequestOk(result: Any?) {
                    Logger.debug(AiSkinConfig.TAG, "buy success")
                    // 标记购买成功
                    viewModel.resultLiveData.value?.task_id?.let {
                        // Recording the purchase per task id lets checkVipSaveState skip payment
                        // on the next save of this result.
                        AiEmojiRecordUtil.getInstance().markPurchased(it, true)
                    }
                    saveToKeyboard()
                }

                override fun onRequestFail(errorMsg: String?) {
                    Logger.debug(AiSkinConfig.TAG, "buy failed:$errorMsg")
                    ToastUtils.showShort(BaseApp.sContext, R.string.try_after_connect_network)
                    EventRegistry.getInstance().unregister()
                }

            })
        } else {
            saveToKeyboard()
        }
    }


    /**
     * Refuses while the model is still processing or when no item is selected. Otherwise it copies
     * each selected image in parallel and treats the save as successful if at least one copy
     * worked.
     */
    private fun saveToKeyboard() {
        if (viewModel.isProcessing()) {
            ToastUtils.show(this, "making...")
            return
        }
        // Items that are selected but not yet downloaded are still included here; their Glide load
        // below may fail and simply not count.
        val selectedInfos = viewModel.resultLiveData.value?.infos?.filter {
            it != null && it.isSelected
        }

        if (selectedInfos.isNullOrEmpty()) {
            ToastUtils.show(this, "nothing choose")
            return
        }

        // Runs on Main so the toasts, event post and finish happen on the UI thread; only the file
        // work moves to IO.
        lifecycleScope.launch(Dispatchers.Main) {
            EventRegistry.getInstance().register(this@AiEmojiEditActivity)
            try {
                val currentTime = System.currentTimeMillis()
                val successCount = AtomicInteger(0)

                // One async job per selected item. Each job catches its own exceptions, so one
                // failed copy does not cancel the others or reach the outer catch.
                val copyJobs = selectedInfos.mapIndexed { index, info ->
                    async(Dispatchers.IO) {
                        try {
                            // submit().get() blocks until Glide returns a local file for the url,
                            // which is why this runs on Dispatchers.IO.
                            val sourceFile = Glide.with(this@AiEmojiEditActivity)
                                .asFile()
                                .load(info.url)
                                .submit()
                                .get()

                            val destDir = File(AiSkinConfig.getEmojiDir())
                            if (!destDir.exists()) {
                                destDir.mkdirs()
                            }

                            // Keeps the source url's extension so the copy keeps the same file
                            // type.
                            val ext = FileUtils.getFileExtension(info.url)
                            // Names use the launch time minus the item index. Example: three items
                            // saved at time T end in T, T-1 and T-2, so files from one save never
                            // collide.
                            val destFile = File(
                                destDir,
                                "${AiSkinConfig.TAG}_${currentTime - index}${ext}"
                            )

                            if (FileUtils.copyFile(sourceFile, destFile)) {
                                successCount.incrementAndGet()
                                Logger.info("AI_EMOJI", "copy success: ${destFile.name}")
                            } else {
                                Logger.info("AI_EMOJI", "copy failed: ${destFile.name}")
                            }
                        } catch (e: Exception) {
                        }
                    }
                }

                // 等待所有任务完成
                copyJobs.forEach { it.await() }

                // Unregistered on both outcomes, and again in the outer catch if something else
                // throws.
                EventRegistry.getInstance().unregister()
                if (successCount.get() > 0) {
                    // Tells the keyboard which tab to show for the new emojis, then opens
                    // InputTestActivity and closes this screen.
                    EventBus.getDefault().post(KeyboardTabEvent(2, AiSkinConfig.TAG))
                    InputTestActivity.launch(BaseApp.sContext)
                    finish()
                } else {
                    // 全部失败视为失败
                    ToastUtils.showShort(this@AiEmojiEditActivity, com.lorrelix.imageeditor.R.string.opera_fail)
                }

            } catch (e: Exception) {
                EventRegistry.getInstance().unregister()
                ToastUtils.showShort(this@AiEmojiEditActivity, com.lorrelix.imageeditor.R.string.opera_fail)
            }
        }
    }

    /**
     * Example: user id "u1" and task "t9" give "ai_emoji_u1_t9". An empty user id falls back to
     * the device id, and a missing task id becomes "unKnow".
     */
    private fun buildTaskKey(): String {
        var accountId = TaskAccountUtil.getInstance().getUserId()
        if (TextUtils.isEmpty(accountId)) {
            accountId = DeviceInfo.getDeviceId(this)
        }
        val taskId = viewModel.resultLiveData.value?.task_id ?: "unKnow"
        return "ai_emoji_${accountId}_${taskId}"
    }


    /**
     * Only reports the "stay" action; the dialog and view arguments are unused.
     */
    private fun handleStayClick(
        dialog: AlertDialogBuilder,
        view: View,
    ): Boolean {
        EventTracker(BaseApp.sContext).setCategory("FaceSticker")
            .addParam("GenPage_action", "stay")
            .report()
        return false
    }

    private fun stopRecord() {
        if (viewModel.isProcessing()) {
            AiEmojiRecordUtil.getInstance().stopRecord()
        }
    }

    /**
     * vipSave only toggles isEnabled. The other two buttons are also dimmed to 0.4 alpha when
     * disabled and restored to 1.0 when enabled.
     */
    private fun setSaveEnabled(enabled: Boolean) {
        val alpha = if (enabled) 1.0f else 0.4f
        requireBinding.subscribeVip.alpha = alpha
        requireBinding.coinSave.alpha = alpha
        requireBinding.vipSave.isEnabled = enabled
        requireBinding.subscribeVip.isEnabled = enabled
        requireBinding.coinSave.isEnabled = enabled
    }

    /**
     * On failure both save entry points are hidden. On success, users without VIP get the
     * coin/subscribe group and VIP users get the single vipSave button.
     */
    private fun updateSuccessGroup(success: Boolean) {

        // 先判断成功状态，再检查VIP状态
        if (!success) {
            requireBinding.vipSave.visibility = View.GONE
            requireBinding.editSuccessGroup.visibility = View.GONE
            return
        }

        // Exactly one save entry is visible on success: editSuccessGroup when isVipActive is
        // false, vipSave when it is true.
        if (!isVipActive) {
            requireBinding.vipSave.visibility = View.GONE
            requireBinding.editSuccessGroup.visibility = View.VISIBLE
        } else {
            requireBinding.vipSave.visibility = View.VISIBLE
            requireBinding.editSuccessGroup.visibility = View.GONE
        }
    }

    private val isVipActive: Boolean
        get() {
            // This is evaluated on each access, so it reflects changes made elsewhere.
            return !VipUserTools.getInstance().isVipUser || VipUserTools.getInstance().clearStoredVip()

        }

    /**
     * When isVipActive is true the price label keeps whatever text it had before.
     */
    private fun updateCoinText(){
        // Only users without VIP see a coin price, because only they pay coins.
        if (!isVipActive) {
            val coins = price
            val string: String = BaseApp.sContext.resources.getString(R.string.coin_format)
            requireBinding.coinPrice.text = String.format(string, coins)
        }
    }

    /**
     * Enabled only when at least one item is both selected and downloaded. A missing result or
     * missing infos disables saving.
     */
    private fun updateSaveState() {
        val currentResult = viewModel.resultLiveData.value
        if (currentResult == null || currentResult.infos == null) {
            setSaveEnabled(false)
            return
        }
        // 检查是否存在已选中且下载成功的项
        val hasSelectedItem = currentResult.infos!!
            .filter { it.isSelected }
            .any { it!!.isDownloaded }

        setSaveEnabled(hasSelectedItem)
    }


    /**
     * Returns true only after it has already called saveToKeyboard for a task id that was bought
     * earlier; an empty or missing task id always returns false.
     */
    private fun checkVipSaveState(): Boolean {
        //VIP拦截
        val task_id = viewModel.resultLiveData.value?.task_id
        if (!task_id.isNullOrEmpty()) {
            if (AiEmojiRecordUtil.getInstance().isPurchased(task_id)) {
                saveToKeyboard()
                return true
            }
        }
        return false
    }
}
