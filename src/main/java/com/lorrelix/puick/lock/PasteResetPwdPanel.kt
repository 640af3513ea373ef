/*
 * Shows a centered dialog that asks for the current paste-board lock password before a reset is
 * allowed. The confirm button is disabled until four characters are typed. On confirm, the input
 * is compared with LockPasswordStore.password: a mismatch marks the field and logs an event, while
 * a match records success and dismisses. Every dismissal, including cancel, passes the success
 * flag to successListener and hides the soft keyboard.
 */
package com.lorrelix.puick.lock

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.lorrelix.baselibrary.base.BaseDialog
import com.lorrelix.baselibrary.utils.EventLogger
import com.lorrelix.baselibrary.utils.ScreenUtil
import com.lorrelix.softkeyboard.sa.R

class PasteResetPwdPanel(
    ctx: Context,
    val successListener: (Boolean) -> Unit
) : BaseDialog(ctx, false) {
    private val rootView = LayoutInflater.from(ctx).inflate(R.layout.paste_lock_reset_pwd_dialog, null)
    private val firstEt: PwdLayout = rootView.findViewById(R.id.pwd_first)!!
    private val cancelBtn = rootView.findViewById<View>(R.id.cancel)!!
    private val yesBtn = rootView.findViewById<View>(R.id.yes)!!

    /**
     * Set only after a correct confirmation, so a cancel reports false through onDismiss.
     */
    private var success = false

    init {
        initView()
        cancelBtn.setOnClickListener {
            dismiss()
        }
        yesBtn.setOnClickListener {
            val password = firstEt.getPassword()
            if (LockPasswordStore.password != password) {
                // Flags the field as wrong; the next input change clears this flag.
                firstEt.setSelected(true)
                EventLogger(ctx)
                    .category("PasteBoardNew")
                    .param("pwd", "修改_密码错误")
                    .report()
                return@setOnClickListener
            }
            success = true
            dismiss()
            EventLogger(ctx)
                .category("PasteBoardNew")
                .param("pwd", "修改_密码正确")
                .report()
        }
        firstEt.setOnInputChanged {
            firstEt.setSelected(false)
            val p = firstEt.getPassword()
            // With three characters typed the button stays disabled; the fourth enables it.
            yesBtn.isEnabled = p.length >= 4
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        successListener(success)
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(firstEt.windowToken, 0)
    }

    override fun getContentView(): View {
        return rootView
    }

    override fun createLayoutParams(): FrameLayout.LayoutParams {
        ScreenUtil.getScreenWidth(context)
        // For a 1080 px wide screen this gives 842.4, which toInt truncates to 842.
        val w = ScreenUtil.getScreenWidth(context) * 0.78f
        val pm = FrameLayout.LayoutParams(w.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        pm.gravity = Gravity.CENTER
        return pm
    }

    override fun onShow() {
        super.onShow()
        // Clear the input right away and once more after a short delay
        firstEt.post { firstEt.clear() }
        firstEt.postDelayed({ firstEt.clear() }, 100)
    }
}
