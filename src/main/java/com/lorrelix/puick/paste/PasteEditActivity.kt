/*
 * Lets the user write a new paste entry or edit an existing one, then saves it to the paste table
 * and closes. The paste id and starting text come from the launching intent, in onCreate or again
 * in onNewIntent; an id of -1 means a new row is inserted rather than an existing one updated. The
 * save button is enabled only while the field holds text, and pressing it logs an event before
 * saveData writes on a database dispatcher and then calls finish. The activity is registered with
 * EventBus for its whole lifetime so keyboard close events can move the save button.
 */
package com.lorrelix.puick.paste

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.lorrelix.api.model.PasteInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.retry
import databinding.ActivityPasteEditBinding
import event.KeyboardCloseEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PasteEditActivity : BaseActivity() {

    private lateinit var binding: ActivityPasteEditBinding
    /**
     * Row id being edited; -1 makes saveData insert a new PasteInfo instead of updating this id.
     */
    var pasteId: Int = -1
    var content = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPasteEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(R.string.back)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Missing extras fall back to -1 and an empty string, so a bare launch opens an empty
        // editor for a new entry.
        if (intent != null) {
            pasteId = intent.getIntExtra(EXTRA_PASTE_ID, -1)
            content = intent.getStringExtra(EXTRA_CONTENT) ?: ""
        }
        binding.pasteEdit.setText(content)

        binding.pasteEdit.requestFocus()
        // The initial state is set by hand because the watcher is added after setText and only
        // reacts to later edits.
        binding.save.isEnabled = binding.pasteEdit.text.isNotEmpty()

        binding.pasteEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.save.isEnabled = binding.pasteEdit.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        binding.save.setOnClickListener {
            // editCount is the length of the raw field text, measured before processPasteText runs
            // on it.
            EventTracker(BaseApp.mContext)
                .setEvent("PasteBoardNew")
                .addParam("EDIT", "save")
                .addParam("editCount", "${binding.pasteEdit.text.toString().length}")
                .send()

            saveData()
        }

        // Registered last, after binding exists, because the subscriber touches binding.save.
        EventBus.getDefault().register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun saveData() {
        val text = binding.pasteEdit.text.toString()
        // Empty text only shows a failure toast and writes nothing.
        if ("" == text) {
            ToastUtils.show(this, com.lorrelix.imageeditor.R.string.opera_fail)
            return
        }
        // Runs on the database dispatcher inside lifecycleScope, so the work is tied to this
        // activity's lifecycle.
        lifecycleScope.launch(DbDispatchers.dispatcher()) {
            retry(true) {
                val dao = AppDatabase.getInstance(BaseApp.mContext).pasteDao()
                // The processed text is used both to look for a duplicate and as the stored value.
                val processedText = processPasteText(text)
                if (pasteId == -1) {
                    val info = PasteInfo(
                        content = processedText, time = System.currentTimeMillis(),
                        pasteFlag = true, freeFlag = true
                    )
                    dao.insert(info)
                } else {
                    // Editing row 5 into text already held by row 8 deletes row 8 and then updates
                    // row 5; if the match is row 5 itself, nothing is deleted.
                    val oldInfo = dao.findByContent(processedText)
                    if (oldInfo != null && pasteId != oldInfo.id) {
                        // 如果原本存在一个相同内容，删除它，更新当前的数据
                        dao.delete(oldInfo)
                    }
                    dao.update(pasteId, processedText, System.currentTimeMillis())
                }
            }
            // Closes the editor once the retry block has returned.
            finish()
        }
    }


    /**
     * MAIN mode delivers the event on the UI thread, where layout params may be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyboardCloseEvent(event: KeyboardCloseEvent?) {
        if (event == null) return

        val lp = binding.save.layoutParams as ViewGroup.MarginLayoutParams
        // Open keyboard gives a zero bottom margin; a closed keyboard gives the d_16 dimension.
        if (!event.closed) {
            lp.bottomMargin = 0
        } else {
            lp.bottomMargin = resources.getDimension(com.lorrelix.baselibrary.R.dimen.d_16).toInt()
        }
        // Reassigning layoutParams makes the button take the new margin.
        binding.save.layoutParams = lp
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A reused activity resets both fields, so an intent without extras turns the next save
        // into an insert.
        pasteId = intent.getIntExtra(EXTRA_PASTE_ID, -1)
        content = intent.getStringExtra(EXTRA_CONTENT) ?: ""

        binding.pasteEdit.setText(content)
        binding.pasteEdit.requestFocus()
    }

    companion object {

        /**
         * Extra keys shared by onCreate, onNewIntent and launchWithContent.
         */
        const val EXTRA_PASTE_ID = "UIGD"
        const val EXTRA_CONTENT = "MUIE"

        @JvmStatic
        fun launch(context: Context) {
            Intent(context, PasteEditActivity::class.java).apply {
                // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen.
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }

        @JvmStatic
        fun launchWithContent(context: Context, pasteId: Int, content: String) {
            Intent(context, PasteEditActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(EXTRA_PASTE_ID, pasteId)
                putExtra(EXTRA_CONTENT, content)
                context.startActivity(this)
            }
        }

    }

}
