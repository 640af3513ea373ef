/*
 * Base keyboard list of quick-text items, usable once attachKeyboard has installed its adapter and
 * listeners. A tap commits an item's content through the keyboard, and a long press or the full
 * option in the row's more popup opens a menu whose actions cover edit, lock, delete, send and
 * share. Deleting has two stages: scheduleDelete marks the item, shows its undo strip and starts a
 * 3-second timer that ends in onDeleteTimeout; undo cancels the timer, and confirm calls
 * onDeleteTimeout early. The view's own lifecycle is resumed on attach and destroyed on detach,
 * when subclasses release resources.
 */
package com.lorrelix.puick

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.common.util.ViewUtils
import com.lorrelix.ime.LorrelixSoftKeyboard
import com.lorrelix.puick.paste.ShowSingleView
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.skin.SkinManager
import com.lorrelix.util.ShareUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.TimeUnit

/**
 * Serves as its adapter's click, child-click and long-click listener, and as a LifecycleOwner
 * whose state follows window attach and detach.
 */
abstract class PuickPageView : RecyclerView, LifecycleOwner, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    private val mContext: Context
    private val adapter = PuickPageAdapter(R.layout.puick_page_item)
    /**
     * Null until attachKeyboard runs; keyboard actions such as committing text are skipped while
     * it is null.
     */
    private var softKeyboard: LorrelixSoftKeyboard? = null
    private val textColor = SkinManager.getColor("color_candidates_popup_text", 0xFF54606F.toInt())

    constructor(context: Context) : super(context) {
        this.mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.mContext = context
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Only the most recent more popup is kept, so detach and dismissPopup close that one.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * 附加上input键盘
     */
    open fun attachKeyboard(keyboard: LorrelixSoftKeyboard?) {
        // Must run before the list is usable: it installs the adapter, a vertical
        // LinearLayoutManager and this view as all three item listeners.
        softKeyboard = keyboard
        setAdapter(adapter)
        layoutManager = LinearLayoutManager(mContext)
        adapter.onItemLongClickListener = this
        adapter.onItemChildClickListener = this
        adapter.onItemClickListener = this
    }

    /**
     * 是否支持编辑其它信息功能，可默认不支持
     */
    open fun isEditEnabled(): Boolean {
        // Passed to ShowSingleView when the item menu opens; subclasses may return true.
        return false
    }

    /**
     * 是否支持分享功能，可默认不支持
     */
    open fun isShareEnabled(): Boolean {
        return false
    }

    /**
     * Called by the lock action with the item's id and the opposite of its current locked flag;
     * the base does nothing.
     */
    open fun onUndoChanged(id: Int, undo: Boolean) {

    }

    abstract fun onReleaseResources()

    /**
     * 获取相应的埋点Pag名称
     */
    abstract fun getEventName(): String

    /**
     * 删除时间到了
     */
    open fun onDeleteTimeout(id: Int, timeout: Boolean) {
        // Reached with true when the 3-second timer fires and with false when the user confirms;
        // the base only reports the event, so removing the item is left to overrides.
        EventTracker(mContext).setEvent(getEventName()).addArgument("event", if (timeout) "时间到删除" else "时间未到删除").report()
    }

    /**
     * 点击编辑
     */
    open fun onEdit(adapter: PuickPageAdapter, position: Int) {
        softKeyboard?.dismissQuickText()
        EventTracker(mContext).setEvent(getEventName()).addArgument("event", "编辑").report()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attach moves the lifecycle straight to resumed, and detach moves it to destroyed.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Resources are released after observers see ON_DESTROY, and the popup reference is then
        // dropped.
        onReleaseResources()
        popupWindow?.dismiss()
        popupWindow = null
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Positions can be stale after the list changes, so any index outside the current data is
        // ignored.
        if (view == null || position < 0 || position >= this.adapter.getData().size) {
            return
        }
        when (view.id) {
            R.id.puick_item_undo -> {
                handleUndo(this.adapter, view, position)
            }
            R.id.puick_item_deleted -> {
                handleDelete(this.adapter, view, position)
            }
            R.id.puick_more -> {
                showPastePopup(this.adapter, view, position)
                EventTracker(mContext).setEvent(getEventName())
                    .addArgument("event", "更多").report()
            }
        }
    }

    /**
     * 删除操作后提供撤销功能
     */
    private fun handleUndo(adapter: PuickPageAdapter, view: View?, position: Int) {
        // Slides the undo strip away, clears the deleted mark and disposes the pending timer, so
        // the timed onDeleteTimeout call with true never fires for this item.
        setUndoVisible(adapter, position, false, true)
        val item = adapter.getData()[position]
        item.isOnDeleted = false
        item.deletedDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        item.deletedDisposable = null
        EventTracker(mContext).setEvent(getEventName()).addArgument("event", "撤销删除").report()
    }

    /**
     * 确认删除时取消3秒计时并通知删除
     */
    private fun handleDelete(adapter: PuickPageAdapter, view: View?, position: Int) {
        // Cancels the pending timer and calls onDeleteTimeout at once with false; the deleted mark
        // and the undo strip are not changed here.
        val item = adapter.getData()[position]
        item.deletedDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        item.deletedDisposable = null
        onDeleteTimeout(item.id, false)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view == null || position < 0 || position >= this.adapter.getData().size) {
            return
        }
        // Reported before the keyboard check, so the click is logged even when no keyboard is
        // attached and nothing is committed.
        EventTracker(mContext).setEvent(getEventName())
            .addArgument("commit_position", "" + position)
            .addArgument("event", "点击上屏")
            .report()
        softKeyboard?.let { keyboard ->
            keyboard.clearSuggestions()
            val item = this.adapter.getData()[position]
            keyboard.commitExpression(item.content)
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        // Returns showItemMenu's result, so when the menu cannot open, the long press is not
        // consumed.
        return showItemMenu(adapter, view, position, "长按查看")
    }

    /**
     * 弹出长按或更多菜单
     */
    fun showItemMenu(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int, source: String): Boolean {
        // Returns false and opens nothing for a bad position, or when there is no keyboard or
        // quick-text layout to host the menu.
        if (view == null || position < 0 || position >= this.adapter.getData().size) {
            return false
        }
        val keyboard = softKeyboard
        if (keyboard == null || keyboard.getQuickTextLayout() == null) {
            return false
        }
        // The actions below use this captured item and position; only delete looks the position up
        // again.
        val item = this.adapter.getData()[position]
        // The menu is sized from this view: a 1000 by 500 view gives 800 by 450.
        ShowSingleView(mContext).show(
            (width * 0.8f).toInt(),
            (height * 0.9f).toInt(),
            item.content,
            keyboard.getQuickTextLayout()!!,
            isEditEnabled(),
            item.isOnLocked,
            isShareEnabled()
        ) { id ->
            when (id) {
                R.id.edit -> {
                    onEdit(this.adapter, position)
                }
                R.id.lock -> {
                    onUndoChanged(item.id, !item.isOnLocked)
                }
                R.id.paste_delete -> {
                    // Looks up the item's current position, since rows can shift while the menu
                    // is open. scheduleDelete ignores it if the item is gone.
                    scheduleDelete(this.adapter, this.adapter.getData().indexOfFirst { it.id == item.id })
                    EventTracker(mContext).setEvent(getEventName())
                        .addArgument("event", "点击删除").report()
                }
                R.id.send -> {
                    EventTracker(mContext).setEvent(getEventName())
                        .addArgument("event", "气泡发送").report()
                    // The keyboard is read again because setMSoftKeyboard may have replaced or
                    // cleared it while the menu was open.
                    val keyboard = softKeyboard
                    if (keyboard != null) {
                        keyboard.clearSuggestions()
                        keyboard.commitExpression(item.content)
                    }
                }
                R.id.share -> {
                    shareContent(item.content)
                }
            }
        }
        // source records which entry point opened the menu; the event is reported only after the
        // menu is shown.
        EventTracker(mContext).setEvent(getEventName()).addArgument("event", source).report()
        return true
    }

    protected fun dismissPopup() {
        popupWindow?.dismiss()
    }

    private fun scheduleDelete(adapter: PuickPageAdapter, position: Int) {
        // A position of -1, which indexOfFirst gives for an item that is already gone, ends here.
        if (position < 0 || position >= adapter.getData().size) {
            return
        }
        val item = adapter.getData()[position]
        item.isOnDeleted = true
        setUndoVisible(adapter, position, true, true)
        val disposable = item.deletedDisposable
        // Any earlier countdown is disposed first, so each item has at most one pending timer.
        disposable?.dispose()
        item.deletedDisposable = null
        // The id is captured rather than the position, so the timer still names the right item if
        // rows shift during the 3 seconds; the timer emits once on the main thread unless undo or
        // confirm disposes it first.
        val id = item.id
        item.deletedDisposable = Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Long>() {
                override fun onNext(aLong: Long) {
                    onDeleteTimeout(id, true)
                }

                override fun onError(e: Throwable) {
                    this@PuickPageView.adapter.notifyDataSetChanged()
                }

                override fun onComplete() {}
            })
    }

    /**
     * 更多里的“分享”
     */
    fun shareContent(content: String) {
        ShareUtil.shareTextContent(mContext, content)
        EventTracker(mContext).setEvent(getEventName())
            .addArgument("event", "分享").report()
    }

    fun getMAdapter(): PuickPageAdapter {
        return adapter
    }

    fun getMContext(): Context {
        return mContext
    }

    protected fun getMSoftKeyboard(): LorrelixSoftKeyboard? {
        return softKeyboard
    }

    protected fun setMSoftKeyboard(keyboard: LorrelixSoftKeyboard?) {
        softKeyboard = keyboard
    }

    protected fun getMTextColor(): Int {
        return textColor
    }

    private fun setUndoVisible(
        adapter: PuickPageAdapter,
        position: Int,
        undo: Boolean,
        animate: Boolean
    ) {
        // Views are looked up for the visible row; if that row is not laid out, for example
        // because it is scrolled off screen, nothing changes.
        val undoView = adapter.getViewByPosition(this, position, R.id.puick_item_toast)
        val contentView = adapter.getViewByPosition(this, position, R.id.puick_item_content)
        if (undoView == null || contentView == null) {
            return
        }
        // Without animation, both views swap visibility at once: the content shows when undo is
        // false, and the strip shows when it is true.
        if (!animate) {
            contentView.visibility = if (!undo) View.VISIBLE else View.GONE
            undoView.visibility = if (undo) View.VISIBLE else View.GONE
        } else {
            // Slides use the screen width as the off-screen distance; for 1080 px the strip moves
            // in from 1080 to 0, or out from 0 to 1080, over 300 ms.
            val screenWidth = mContext.resources
                .displayMetrics.widthPixels
            try {
                //删除命令时：View.VISIBLE -> View.GONE;View.GONE -> View.VISIBLE
                if (undo) {
                    contentView.visibility = if (!undo) View.VISIBLE else View.GONE
                    undoView.visibility = if (undo) View.VISIBLE else View.GONE
                    val ll = ObjectAnimator.ofFloat(
                        undoView, "translationX",
                        screenWidth.toFloat(), 0f
                    ) as ObjectAnimator
                    ll.duration = 300
                    ll.repeatCount = 0
                    ll.repeatMode = ValueAnimator.REVERSE
                    ll.start()
                } else {
                    // When hiding, the strip slides out while still visible, and the views swap
                    // only when the animation ends.
                    val ll = ObjectAnimator.ofFloat(
                        undoView, "translationX", 0f,
                        screenWidth.toFloat()
                    ) as ObjectAnimator
                    ll.duration = 300
                    ll.repeatCount = 0
                    ll.repeatMode = ValueAnimator.REVERSE
                    ll.start()
                    // UndoAnimatorListener swaps visibility on end, which also covers a cancelled
                    // animation.
                    ll.addListener(
                        UndoAnimatorListener(contentView, undo, undoView)
                    )
                }
            } catch (e: Exception) {
                try {
                    contentView.visibility = if (!undo) View.VISIBLE else View.GONE
                    undoView.visibility = if (undo) View.VISIBLE else View.GONE
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        }
    }

    private fun tintDrawable2(
        @DrawableRes drawableRes: Int,
        color: Int
    ): Drawable {
        val drawable = SkinManager.getDrawable(
            BaseApp.sContext,
            null,
            drawableRes
        )
        return SkinManager.tintDrawable(drawable, color)
    }

    /**
     * 更多
     */
    private fun showPastePopup(adapter: PuickPageAdapter, view: View, position: Int) {
        val item = adapter.getData()[position]
        // isMoreUp stops a second popup opening for the same item; the dismiss listener below
        // clears it.
        if (item.isMoreUp) {
            return
        }
        item.isMoreUp = true
        val popup = PopupWindow(mContext)
        // Overwrites any earlier reference, so detach and dismissPopup close only this popup.
        popupWindow = popup
        val anchor = view
        val parent = this
        val window = LayoutInflater.from(mContext)
            .inflate(R.layout.paste_popup, parent, false)
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // The height comes from the paste_item_popup dimension, which the y placement below also
        // uses.
        popup.height = DimenUtils.getDimension(R.dimen.paste_item_popup).toInt()
        popup.contentView = window
        popup.isOutsideTouchable = true
        val passwordAction = window.findViewById<ImageView>(R.id.delete)!!
        val password = window.findViewById<ImageView>(R.id.paste_edit)!!
        val full = window.findViewById<ImageView>(R.id.paste_share)!!
        val pasteMoreFull = window.findViewById<ImageView>(R.id.paste_more_full)!!
        try {
            val bg = SkinManager.getDrawable(mContext, "bkg_popup_independence", 0)
            // A color of 0 means the skin gives none, so the shared text color is used.
            var src = SkinManager.getColor("color_popup_independence_src", 0)
            if (src == 0) {
                src = textColor
            }

            passwordAction.setImageDrawable(tintDrawable2(R.drawable.paste_delete, src))
            password.setImageDrawable(tintDrawable2(R.drawable.paste_edit, src))
            full.setImageDrawable(tintDrawable2(R.drawable.paste_share, src))
            pasteMoreFull.setImageDrawable(tintDrawable2(R.drawable.paste_full, src))
            ViewUtils.setBackground(window, bg)
        } catch (e: Exception) {
            // If skin loading throws, the icons use the text color and the popup gets the built-in
            // background drawables.
            passwordAction.setImageDrawable(tintDrawable2(R.drawable.paste_delete, textColor))
            password.setImageDrawable(tintDrawable2(R.drawable.paste_edit, textColor))
            full.setImageDrawable(tintDrawable2(R.drawable.paste_share, textColor))
            pasteMoreFull.setImageDrawable(tintDrawable2(R.drawable.paste_full, textColor))
            popup.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.paste_popup_bkg))
            ViewUtils.setBackground(
                window,
                SkinManager.getDrawable(mContext, "bkg_candidates_pressed.png", R.drawable.bkg_candidates_pressed)
            )
        }
        passwordAction.setOnClickListener(View.OnClickListener { v ->
            popup.dismiss()
            // The position is looked up by id, because the list may have changed while the popup
            // was open.
            scheduleDelete(adapter, adapter.getData().indexOfFirst { it.id == item.id })
            EventTracker(mContext).setEvent(getEventName())
                .addArgument("event", "点击删除")
                .report()
        })
        password.setOnClickListener(View.OnClickListener { v ->
            popup.dismiss()
            onEdit(adapter, position)
        })
        full.setOnClickListener(View.OnClickListener { v ->
            popup.dismiss()
            shareContent(item.content)
        })
        pasteMoreFull.setOnClickListener(View.OnClickListener { v ->
            popup.dismiss()
            // Opens the full item menu on the same anchor and reports it with the more source.
            showItemMenu(adapter, anchor, position, "更多")
        })
        val loc1 = IntArray(2)
        anchor.getLocationInWindow(loc1)
        // The popup's top sits one popup height above the anchor's window y, plus a fifth of an
        // item height: anchor y 600, popup 120 and item 100 give 500. The x value is the anchor's
        // horizontal center, which becomes the popup's left edge under NO_GRAVITY.
        loc1[1] = (loc1[1] - DimenUtils.getDimension(R.dimen.paste_item_popup) + DimenUtils.getDimension(R.dimen.paste_item) * 0.2).toInt()
        loc1[0] = loc1[0] + anchor.width / 2
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, loc1[0], loc1[1])
        // Clearing isMoreUp on dismiss lets the more button open the popup again.
        popup.setOnDismissListener {
            item.isMoreUp = false
        }
    }
}
