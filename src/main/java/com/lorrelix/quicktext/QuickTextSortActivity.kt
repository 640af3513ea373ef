/*
 * Shows the user's quick-text entries in a vertical list where rows can be reordered by dragging a
 * handle, marked with a checkbox for deletion through the toolbar menu, or tapped to open the edit
 * screen. Data flows from the view model's observable list into SortAdapter.setNewData, and each
 * drag move rewrites the adapter's own list and sets orderChanged. onPause then hands that
 * reordered list back to the view model. Selection state is kept twice, as isSelect on each
 * QuickInfo and in selectedItems, and the toolbar icon is redrawn from the latter.
 */
package com.lorrelix.quicktext

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ActivityQuickTextSortBinding
import com.lorrelix.api.model.QuickInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.common.util.ViewUtils2
import com.lorrelix.puick.quick.prepareQuickUtil
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.sound.SoundManager
import itemtouch.ItemTouchAdapter
import itemtouch.ItemTouchCallback2
import itemtouch.ItemTouchViewHolder
import itemtouch.OnStartDragListener
import kotlinx.coroutines.launch

class QuickTextSortActivity : BaseActivity(), OnStartDragListener, View.OnClickListener {

    /**
     * The adapter exists from construction, so the touch helper below is built around this same
     * instance and its moves reach this adapter's data.
     */
    private val adapter = SortAdapter(this)
    /**
     * Holds the same items whose isSelect is true; the toolbar menu, deleteSelected and
     * updateMenuIcon all read it.
     */
    private var selectedItems = ArrayList<QuickInfo>()
    private var itemTouchHelper = ItemTouchHelper(ItemTouchCallback2(adapter))
    private val viewModel by viewModels<QuickTextSortVM>()
    private lateinit var binding: ActivityQuickTextSortBinding
    /**
     * Hands the view model a copy, so clearing selectedItems right after cannot empty the list
     * being deleted. The delete event is recorded only when a deletion was actually requested.
     */
    private fun deleteSelected() {
        if (!binding.deleteButton.isEnabled) return
        if (selectedItems.isEmpty()) return

        viewModel.deleteQuickInfos(ArrayList(selectedItems))
        selectedItems.clear()

        EventTracker(BaseApp.instance)
            .page("QuickInputNew")
            .event("delete", "删除").send()
    }

    private fun observeData() {
        // The observer is tied to this activity's lifecycle, and every emission replaces the whole
        // adapter list. No observer is added if quickInfos returns null, and a null emission
        // throws at the !!.
        viewModel.quickInfos()?.observe(this) {
            adapter.setNewData(it!!)
        }
    }

    private fun setupViews() {
        binding.toolbarLayout.toolbar.run {
            setTitle(R.string.quick_text)
            setNavigationOnClickListener {
                finish()
            }
            // With nothing selected only a tip is shown; otherwise the deletion runs and the icon
            // switches back, because selectedItems is now empty.
            setOnMenuClickListener {
                if (selectedItems.isEmpty()) {
                    ToastUtils.show(BaseApp.instance, R.string.quick_text_delete_tip)
                } else {
                    deleteSelected()
                    updateMenuIcon()
                }
            }
        }
        ViewUtils2.fitStatusBar(binding.toolbarLayout.toolbar)

        // Must be set before any row is touched, because the handle's touch listener calls
        // dragListener with !!.
        adapter.dragListener = this
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@QuickTextSortActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(this@QuickTextSortActivity))
            adapter = this@QuickTextSortActivity.adapter
        }
        // The helper is attached after the adapter is set, so its callbacks act on this adapter.
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)

        binding.deleteGroup.setOnClickListener(this)

        // A tap toggles selection: an unselected item is added and marked, a selected one is
        // removed (first equal element) and unmarked. Rebinding every row redraws each checkbox
        // image.
        adapter.checkListener = object : SortAdapter.OnCheckListener {
            override fun onCheckChanged(item: QuickInfo, position: Int) {
                if (!item.isSelect) {
                    selectedItems.add(item)
                    item.isSelect = true
                } else {
                    selectedItems.remove(item)
                    item.isSelect = false
                }
                adapter.notifyDataSetChanged()
                updateMenuIcon()
            }
        }
        // The adapter writes the row's current position into the view's tag just before calling
        // this, so the index matches the list even after moves.
        adapter.itemClickListener = View.OnClickListener {
            val info = adapter.data[it.tag as Int]
            QuickTextEditActivity.start(application, "com.lorrelix.softkeyboard.sa", info)
        }
        updateMenuIcon()
    }

    /**
     * adapter.data already reflects every drag move, so its order is what gets saved.
     */
    private fun saveSortOrder() {
        viewModel.saveOrder(adapter.data)
    }

    private fun updateMenuIcon() {
        if (selectedItems.isEmpty()) {
            binding.toolbarLayout.toolbar.setMenuIcon(R.drawable.translate_clear_nor)
        } else {
            binding.toolbarLayout.toolbar.setMenuIcon(R.drawable.translate_clear_sel)
        }
    }

    class SortAdapter(private val mContext: Context) : RecyclerView.Adapter<SortAdapter.SortViewHolder>(),
        ItemTouchAdapter {

        var dragListener: OnStartDragListener? = null
        var checkListener: OnCheckListener? = null
        var itemClickListener: View.OnClickListener? = null
        val data = mutableListOf<QuickInfo>()

        /**
         * Copies the elements into the adapter's own list, so later moves reorder data and not the
         * caller's list.
         */
        fun setNewData(list: List<QuickInfo>) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }

        /**
         * Removes the row from data only and does not set orderChanged.
         */
        override fun onItemDismiss(position: Int) {
            data.removeAt(position)
            notifyItemRemoved(position)
        }

        /**
         * Only onItemMove can set this, and nothing resets it, so once any move happens every
         * later pause saves the order.
         */
        var orderChanged = false
            private set
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            orderChanged = true
            // Removing and reinserting matches notifyItemMoved for any distance. Moving 2 to 3 on
            // [a,b,c,d] gives [a,b,d,c].
            data.add(toPosition, data.removeAt(fromPosition))
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * TextUtils.isEmpty treats null as empty, so a missing or empty shortcut hides that view.
         */
        override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
            val info = data[position]
            holder.nameTxt.text = info.content
            if (TextUtils.isEmpty(info.shortCut)) {
                holder.shortcutView.visibility = View.GONE
            } else {
                holder.shortcutView.visibility = View.VISIBLE
                holder.shortcutView.text = info.shortCut
            }
            val typeface = Typeface.DEFAULT
            holder.nameTxt.typeface = typeface
            holder.shortcutView.typeface = typeface
            // A drag starts on ACTION_DOWN on the handle, with no long press. Returning false
            // leaves the event unconsumed.
            holder.sortImageView.setOnTouchListener { v, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    dragListener!!.onStartDrag(holder)
                }
                false
            }

            // The checkbox image is picked from isSelect on every bind, which is why the check
            // listener rebinds all rows.
            if (info.isSelect) {
                val d = ResourcesCompat.getDrawable(mContext.resources, R.drawable.expression_selected, null)
                holder.checkBox.setImageDrawable(d)
            } else {
                val d = ResourcesCompat.getDrawable(mContext.resources, R.drawable.expression_not_selected, null)
                holder.checkBox.setImageDrawable(d)
            }
            holder.checkBox.setOnClickListener {
                checkListener?.onCheckChanged(info, position)
            }

            // The position is read when the click happens, not at bind time, so it stays correct
            // after rows move without being rebound.
            holder.itemView.setOnClickListener {
                itemClickListener?.let { click ->
                    it.tag = holder.adapterPosition
                    click.onClick(it)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
            return SortViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.quick_text_sort_item, parent, false)
            )
        }

        /**
         * A layout missing any of the four ids fails at holder creation because of the !!.
         */
        class SortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchViewHolder {
            val nameTxt: TextView = itemView.findViewById(R.id.name)!!
            val shortcutView: TextView = itemView.findViewById(R.id.shortcut)!!
            val checkBox: ImageView = itemView.findViewById(R.id.checkbox)!!
            val sortImageView: ImageView = itemView.findViewById(R.id.sort_image)!!

            init {
                nameTxt.gravity = Gravity.RIGHT
                shortcutView.gravity = Gravity.RIGHT
            }

            override fun onItemSelected() {
            }

            /**
             * Plays a sound on the row view when the touch callback clears the item.
             */
            override fun onItemClear() {
                SoundManager.getInstance().playSound(itemView)
            }
        }

        interface OnCheckListener {
            fun onCheckChanged(item: QuickInfo, position: Int)
        }

    }

    /**
     * Draws a divider under each visible child across the padded width. For example, a child
     * bottom of 120, a bottom margin of 0 and a divider height of 2 give bounds from 120 to 122.
     * It throws if the drawable could not be loaded.
     */
    inner class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val divider: Drawable? =
            ResourcesCompat.getDrawable(context.resources, R.drawable.line_divider, null)

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + params.bottomMargin
                val bottom = top + divider!!.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
    }

    /**
     * Every drag start hands the holder to the helper and records one sort event.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
        EventTracker(BaseApp.instance)
            .page("QuickInputNew")
            .event("sort", "修改排序").send()
    }

    /**
     * A click on delete_group opens the edit screen with a null info.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.delete_group -> {
                QuickTextEditActivity.start(this, "com.lorrelix.softkeyboard.sa", null)
            }
        }
    }

    /**
     * The binding must be inflated before setupViews and observeData, since both use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQuickTextSortBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        observeData()
    }

    /**
     * Saves before calling super, and only after at least one move.
     */
    override fun onPause() {
        if (adapter.orderChanged) {
            saveSortOrder()
        }
        super.onPause()
    }

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. CLEAR_TOP removes
         * any activities above an existing instance, and NO_ANIMATION suppresses the transition.
         */
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, QuickTextSortActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
            context.startActivity(intent)
        }

        /**
         * Runs on AppScope and waits for prepareQuickUtil before starting the activity, without
         * the NO_ANIMATION flag used by launch.
         */
        @JvmStatic
        fun launchWithAnimation(context: Context) {
            AppScope.launch {
                try {
                    prepareQuickUtil()
                } catch (e: Exception) {
                    // a failed preload still opens the page
                }
                val intent = Intent(context, QuickTextSortActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            }
        }
    }
}
