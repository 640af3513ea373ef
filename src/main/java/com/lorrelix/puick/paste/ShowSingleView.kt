/*
 * Shows a single paste entry as a popup inside a given parent view, with buttons to share, edit,
 * lock, send, delete or close. show must run first: it inflates the layout into the parent, sizes
 * it, wires the buttons, hides the ones not wanted and applies skin colors, and it stores the
 * parent and callback that onClick and removeView later use. An action button click first removes
 * the popup, then passes the clicked view's id to the callback; the close button and taps on the
 * popup root only remove it. Removal looks up the popup root by id in the stored parent.
 */
package com.lorrelix.puick.paste

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.common.util.ViewUtils
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.skin.SkinManager
import com.lorrelix.util.DpUtils

class ShowSingleView : FrameLayout, View.OnClickListener {
    /**
     * Set by show; removeView reads it, and its exception catch also covers a call made before
     * show.
     */
    private lateinit var mParentViewGroup: ViewGroup
    private lateinit var mContainer: View
    /**
     * Receives the id of the action button that was tapped.
     */
    private lateinit var mActionBlock: (id: Int) -> Unit
    private val context: Context
    override fun onClick(v: View?) {
        if (v == null) return
        // The popup is gone before the callback runs, so the callback sees the parent without it.
        removeView()
        mActionBlock.invoke(v.id)
    }

    /*
     * Applies the skin's popup colors and backgrounds, falling back to the defaults.
     */
    private fun applyTheme(
        tv: TextView,
        close: ImageView,
        delete: ImageView,
        send: ImageView,
        share: ImageView,
        lock: ImageView,
        edit: ImageView,
        isLock: Boolean,
        emojiRoot: LinearLayout
    ) {

        var textPaint: Int
        var background: Drawable?

        try {
            // First choice is the skin's popup drawable and color; a color of 0 falls back to the
            // candidates popup text color.
            background = SkinManager.getSkinDrawable(BaseApp.mContext, "bkg_popup_independence", 0)
            textPaint = SkinManager.getSkinColor("color_popup_independence_src", 0)
            if (textPaint == 0) {
                textPaint = SkinManager.getSkinColor("color_candidates_popup_text", -0xab9f91)
            }
        } catch (e: Exception) {
            // If that lookup throws, this view gets paste_popup_bkg, and the popup background
            // tries key_tool_bar, then bkg_popup_keyboard.png with mini_keyboard_background as
            // default.
            textPaint = SkinManager.getSkinColor("color_candidates_popup_text", -0xab9f91)
            setBackgroundDrawable(BaseApp.mContext.getResources().getDrawable(R.drawable.paste_popup_bkg))
            try {
                background = SkinManager.getSkinDrawable(context, "key_tool_bar", 0)
            } catch (e1: Exception) {
                background = SkinManager.getSkinDrawable(
                    BaseApp.mContext,
                    "bkg_popup_keyboard.png",
                    R.drawable.mini_keyboard_background
                )
            }
        }
        tv.setTextColor(textPaint)
        // All action icons share the text color; the lock icon is tinted separately below through
        // its selector drawable.
        SkinManager.setImageViewColor(delete, textPaint)
        SkinManager.setImageViewColor(close, textPaint)
        SkinManager.setImageViewColor(edit, textPaint)
        SkinManager.setImageViewColor(send, textPaint)
        SkinManager.setImageViewColor(share, textPaint)
        ViewUtils.setBackground(emojiRoot, background)
        val clipboardDrawable = SkinManager.getSkinDrawable(BaseApp.mContext, null, R.drawable.paste_lock_selector)
        SkinManager.setDrawableColor(clipboardDrawable, textPaint)
        lock.setImageDrawable(clipboardDrawable)
        // Selected state shows whether the entry is locked.
        lock.isSelected = isLock
    }

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.context = context
    }


    fun show(
        width: Int,
        height: Int,
        text: String,
        parentView: ViewGroup,
        showLock: Boolean = false,
        lock: Boolean,
        hideDelete: Boolean,
        actionBlock: (id: Int) -> Unit
    ) {
        // With attachToRoot true, inflate returns parentView itself, so the lookups below search
        // the whole parent.
        mContainer =
            LayoutInflater.from(context).inflate(R.layout.show_single_view, parentView, true)
        mActionBlock = actionBlock
        mParentViewGroup = parentView
        val singleRoot = mContainer.findViewById<FrameLayout>(R.id.single_paste_view_root)!!
        val emojiRoot = mContainer.findViewById<LinearLayout>(com.lorrelix.emojicon.R.id.root)!!
        val close = mContainer.findViewById<ImageView>(R.id.close)!!
        val delete = mContainer.findViewById<ImageView>(R.id.paste_delete)!!
        val share = mContainer.findViewById<ImageView>(R.id.share)!!
        val edit = mContainer.findViewById<ImageView>(R.id.edit)!!
        val lockBtn = mContainer.findViewById<ImageView>(R.id.lock)!!
        val send = mContainer.findViewById<ImageView>(R.id.send)!!
        val tv = mContainer.findViewById<TextView>(R.id.paste_tv)!!
        val nestedScrollView = mContainer.findViewById<NestedScrollView>(R.id.nested_scroll)!!
        // The requested size applies to the inner root, not to this FrameLayout.
        emojiRoot.layoutParams.width = width
        emojiRoot.layoutParams.height = height
        tv.text = text
        // The scroll area gets the height minus 72dp for the button rows, e.g. 600px at density 2
        // gives 600 - 144 = 456px.
        nestedScrollView.layoutParams.height = (height - DpUtils.dp2px(BaseApp.mContext, 72)).toInt()
        share.setOnClickListener(this)
        edit.setOnClickListener(this)
        lockBtn.setOnClickListener(this)
        send.setOnClickListener(this)
        delete.setOnClickListener(this)
        // Close and background taps dismiss without calling the callback.
        close.setOnClickListener {
            removeView()
        }
        singleRoot.setOnClickListener {
            removeView()
        }
        // Lock shows only when showLock is true; delete hides when hideDelete is true.
        if (!showLock) {
            lockBtn.visibility = GONE
        }
        if (hideDelete) {
            delete.visibility = GONE
        }
        applyTheme(tv, close, delete, send, share, lockBtn, edit, lock, emojiRoot)
    }

    private fun removeView() {
        try {
            // findViewById returns the first matching root, so with several popups shown only one
            // is removed per call.
            val view = mParentViewGroup.findViewById<ViewGroup>(R.id.single_paste_view_root)
            mParentViewGroup.removeView(view)
        } catch (ignore: Exception) {
        }
    }

}
