/*
 * Lets the user create or edit one quick-text entry, made of a content body and an optional
 * shortcut, and saves it to the app database. A launcher in the companion object puts an existing
 * entry or a piece of preset text into the intent, onCreate reads them back, and initViews fills
 * the fields and wires the listeners that keep the counter and the save button current. Saving
 * checks on a database dispatcher that the shortcut is free, then stores the entry and finishes.
 * The activity is registered on the default EventBus from onCreate until onDestroy, so it can move
 * the save button when the keyboard opens or closes.
 */
package com.lorrelix.quicktext

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.databinding.QuickTextEditBinding
import com.lorrelix.api.model.QuickInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.common.util.ViewUtils2
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.CharWhitelist
import com.lorrelix.util.retry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import event.KeyboardCloseEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuickTextEditActivity : BaseActivity() {


    private lateinit var binding: QuickTextEditBinding
    /**
     * The entry being edited. It stays null when the screen creates a new entry, and saveData uses
     * that null to tell the two cases apart.
     */
    private var quickInfo: QuickInfo? = null
    /**
     * Preset content from EXTRA_NET_TEXT. It is empty when the extra is absent, and in that case
     * it leaves the content field alone.
     */
    private var netText: String = ""
    private var canEdit = true
    private var editViews: List<View>? = null


    private fun initViews() {
        editViews = listOf(binding.contentEdit, binding.quickEditShortEdit)
        binding.toolbar.setTitle(R.string.quick_text)
        binding.toolbar.setNavigationOnClickListener { v -> onBackClicked(this,v) }
        binding.saveButton.setOnClickListener { v -> onSaveClicked(this,v) }
        updateSaveButton()
        binding.contentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Shows the current length against 500 on every keystroke, then rechecks the save
            // button. For example, typing "hey" shows "3/500".
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val length = charSequence.length
                binding.countText.text = "$length/500"
                updateSaveButton()
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        binding.quickEditShortEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // A disallowed character shows the warning and forces the button off, whatever the
            // content holds. Clearing that character hides the warning and hands the decision back
            // to updateSaveButton.
            override fun afterTextChanged(editable: Editable?) {
                if (CharWhitelist.hasDisallowedChar(binding.quickEditShortEdit.text.toString())) {
                    binding.shortCutVerifyText.visibility = View.VISIBLE
                    binding.shortCutVerifyText.text = getText(R.string.quick_text_short_edit_verify)
                    binding.saveButton.isEnabled = false
                } else {
                    binding.shortCutVerifyText.visibility = View.GONE
                    updateSaveButton()
                }
            }

        })


        // Prefills from an existing entry and puts the cursor at the end of its content. With no
        // entry, setting the shortcut to "" still fires its watcher once.
        quickInfo?.let {
            binding.contentEdit.setText(it.content)
            binding.countText.text = "${it.content.orEmpty().length}/500"
            binding.quickEditShortEdit.setText(it.shortCut)
            binding.contentEdit.setSelection(it.content.orEmpty().length)
        }?: binding.quickEditShortEdit.setText("")

        // Applied after the entry prefill, so non-empty preset text replaces any stored content
        // and its count.
        if (netText.length>0){
            binding.contentEdit.setText(netText)
            binding.countText.text = "${netText.length}/500"
        }


        if (!isGravityCentered()){
            binding.contentEdit.gravity = Gravity.LEFT
            binding.quickEditShortEdit.gravity = Gravity.LEFT
        }

    }

    private fun onBackClicked(activity: QuickTextEditActivity, v: View) {
        onBackPressed()
    }

    /**
     * The analytics event records the content length at the moment of the tap, before saveData
     * reads the fields.
     */
    private fun onSaveClicked(activity: QuickTextEditActivity, v: View) {
        EventTracker(BaseApp.mContext).page("QuickInputNew")
            .addParam("EDIT", "save")
            .addParam("editCount", "" + binding.contentEdit.text.toString().length)
            .send()

        saveData()
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QuickTextEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewUtils2.fitStatusBar(findViewById(com.lorrelix.emojicon.R.id.root))

        // Both extras must be read before initViews, because initViews fills the fields from
        // quickInfo and netText.
        if (intent != null) {
            quickInfo = intent.getParcelableExtra(EXTRA_QUICK_TEXT)
            netText = intent.getStringExtra(EXTRA_NET_TEXT) ?: ""
        }

        EventBus.getDefault().register(this)

        initViews()
    }

    fun isGravityCentered(): Boolean {
        return true
    }

    // 保存：如果是新建的，则新建，否则修改原有数据
    private fun saveData() {
        val content = binding.contentEdit.text.toString()
        val shortCut = binding.quickEditShortEdit.text.toString().trim()

        val info = QuickInfo(
            shortCut = shortCut, content = content
        )

        lifecycleScope.launch(DbDispatchers.dispatcher()) {
            withContext(Dispatchers.Main) { showVerifyingShortcut(this@QuickTextEditActivity, binding) }
            // A new entry is checked with id -1. An edited entry uses its own id, so it can keep
            // its current shortcut. The same id is copied into info so the save targets that
            // entry.
            val shortCutAvailable = if (quickInfo == null) {
                isShortCutAvailable(-1, shortCut)
            } else {
                info.id = quickInfo?.id ?: 0
                isShortCutAvailable(info.id, shortCut)
            }
            if (!shortCutAvailable) {
                withContext(Dispatchers.Main) {
                    onShortCutConflict(this@QuickTextEditActivity)
                }
                return@launch
            }
            // A blank shortcut is already available by isShortCutAvailable and is stored as null
            // rather than as "".
            if (TextUtils.isEmpty(info.shortCut)) {
                info.shortCut = null
            }
            info.timeStamp = System.currentTimeMillis()
            val context = BaseApp.mContext
            val db = AppDatabase.getInstance(context)
            val dao = db.quickDao()
            // The stored entry with the same content is looked up and passed with the new data to
            // saveQuickInfo, which runs inside retry(true).
            val originalQuick = dao.getByContent(info.content)
            retry(true) {
                onSaveExisting(originalQuick, info)
            }
            withContext(Dispatchers.Main) {
                onSaveFinished(this@QuickTextEditActivity)
            }
        }
        EventTracker(this)
            .page("QuickInputNew")
            .addParam("ShortcutLength", shortCut.length.toString())
            .send()
    }

    /**
     * Disabled whenever the trimmed content is empty. Otherwise enabled only when
     * CharWhitelist.isAllWordChars accepts the whole shortcut field.
     */
    private fun updateSaveButton() {
        val shortCut = binding.contentEdit.text.toString().trim()
        if (TextUtils.isEmpty(shortCut)) {
            binding.saveButton.isEnabled = false
            return
        }
        binding.saveButton.isEnabled = CharWhitelist.isAllWordChars(binding.quickEditShortEdit.text.toString())
    }

    private suspend fun onSaveFinished(quickTextEditActivity: QuickTextEditActivity) {
        finishAfterSave(quickTextEditActivity)
    }

    private suspend fun onSaveExisting(originalQuick: QuickInfo?, info: QuickInfo) {
        saveQuickInfo(originalQuick, info)
    }

    // Free when empty or held by no other entry than the one being edited.
    private fun isShortCutAvailable(id: Int, shortCut: String): Boolean {
        if (shortCut.isEmpty()) return true
        val holder = AppDatabase.getInstance(BaseApp.mContext).quickDao().getByShortCut(shortCut)
        // Example: while editing entry 7 with shortcut "hi", a holder with id 7 returns true and a
        // holder with id 3 returns false.
        return holder == null || holder.id == id
    }


    private fun onShortCutConflict(quickTextEditActivity: QuickTextEditActivity) {
        // Hides the status line that showVerifyingShortcut may have shown and puts the
        // taken-shortcut message in its place.
        binding.statusText.visibility = View.GONE
        binding.shortCutVerifyText.visibility = View.VISIBLE
        binding.shortCutVerifyText.text = quickTextEditActivity.getText(R.string.quick_text_shortcut_taken)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyboardCloseEvent(event: KeyboardCloseEvent?) {
        // Open keyboard: bottom margin of d_16. Closed keyboard: bottom margin of 0. The params
        // are assigned back so the new margin takes effect.
        if (event == null) return
        val params = binding.saveButton.layoutParams as ViewGroup.MarginLayoutParams
        if (event.closed) {
            params.bottomMargin = 0
        } else {
            params.bottomMargin = resources.getDimension(com.lorrelix.baselibrary.R.dimen.d_16).toInt()
        }
        binding.saveButton.layoutParams = params
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        const val EXTRA_QUICK_TEXT = "QuickTextStr"
        const val EXTRA_NET_TEXT = "NetStr"

        @JvmStatic
        fun start(context: Context, pkgName: String, info: QuickInfo?) {
            val intent = Intent(context, QuickTextEditActivity::class.java)
            if ("com.lorrelix.softkeyboard.sa" == pkgName) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
            if (info != null) {
                intent.putExtra(EXTRA_QUICK_TEXT, info)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithText(context: Context, pkgName: String, editStr: String?) {
            val intent = Intent(context, QuickTextEditActivity::class.java)
            if ("com.lorrelix.softkeyboard.sa" == pkgName) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
            // Null or empty text is not put in the intent, so netText ends up as "" and the
            // content field is not overwritten.
            if (!TextUtils.isEmpty(editStr)) {
                intent.putExtra(EXTRA_NET_TEXT, editStr)
            }
            context.startActivity(intent)
        }
    }
}
