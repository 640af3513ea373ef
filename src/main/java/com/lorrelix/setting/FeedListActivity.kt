/*
 * Shows the user's feedback items in a list and lets them pick items for deletion. The activity
 * observes three view-model values: the item list fills the adapter and toggles the empty text,
 * the deleting flag shows or hides the checkboxes and the delete bar, and the selection flag
 * enables the delete button. A long press on any row turns delete mode on. After that, tapping a
 * row's text or checkbox flips that item's delete flag and asks the view model to recompute the
 * selection. Back closes the screen only while delete mode is off.
 */
package com.lorrelix.setting

import android.app.NotificationManager
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrelix.api.model.FeedListItem
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.baselibrary.widgets.LorrelixToolbar
import com.lorrelix.ime.font.FontManager
import com.lorrelix.softkeyboard.sa.R

class FeedListActivity : BaseActivity() {

    private var toolbar: LorrelixToolbar? = null
    private var recyclerView: RecyclerView? = null
    private var emptyText: TextView? = null
    private var deleteGroup: View? = null
    private var deleteButton: TextView? = null
    private val viewModel: FeedListModel by viewModels()
    /**
     * Built when the activity is constructed. Its callbacks touch the lazily created viewModel
     * only when the user acts, which happens after onCreate.
     */
    private val adapter = FeedListAdapter(
        onCheckChange = { viewModel.updateSelectionState() },
        onLongClickListener = { onItemLongClick(it) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_list)
        // Every time this screen opens, four boolean preference flags are reset to false and the
        // notification with id 1110 is cancelled.
        PrefsUtils.putBoolean(this, "FEED_SETTING_FRAG_RED", false)
        PrefsUtils.putBoolean(this, "FEED_MORE_RED", false)
        PrefsUtils.putBoolean(this, "FEED_MINISETTING_RED", false)
        PrefsUtils.putBoolean(this, "SETTING_RED_POINT_V1", false)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(1110)
        initViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.feedList.observe(this, ::onListChanged)
        viewModel.deleting.observe(this, ::onShowDeleteChanged)
        viewModel.hasSelected.observe(this, ::onDeleteEnabledChanged)
    }

    private fun onListChanged(list: List<FeedListItem>) {
        adapter.setItems(list)
        // An empty list still reaches the adapter, giving zero rows, and the empty text becomes
        // visible.
        emptyText?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun onShowDeleteChanged(show: Boolean) {
        adapter.showCheckbox = show
        deleteGroup?.visibility = if (show) View.VISIBLE else View.GONE
        // A full refresh is needed because bindItem reads showCheckbox. Without it, rows already
        // on screen would keep their old checkbox visibility.
        adapter.notifyDataSetChanged()
    }


    private fun onDeleteEnabledChanged(enabled: Boolean) {
        deleteButton?.isEnabled = enabled
    }

    private fun initViews() {
        deleteGroup = findViewById(R.id.delete_group)
        deleteButton = findViewById(R.id.delete_button)
        toolbar = findViewById(R.id.toolbar)
        toolbar?.apply {
            setTitleTypeface(FontManager.getInstance().getTypeface())
            setTitle(R.string.my_feedback)
            setNavigationOnClickListener(::onNavigationClick)
        }
        recyclerView = findViewById(R.id.feed_recyclerview)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@FeedListActivity)
            adapter = this@FeedListActivity.adapter
        }
        emptyText = findViewById(R.id.empty_text)
        deleteButton?.setOnClickListener(::onDeleteButtonClick)

    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    private fun onDeleteButtonClick(view: View) {
        viewModel.performDelete()
    }

    private fun onItemLongClick(item: FeedListItem) {
        // Only the first long press switches into delete mode. Setting the same value again would
        // still notify observers and trigger another full refresh, so later presses leave the flag
        // alone.
        if (viewModel.deleting.value != true) {
            viewModel.deleting.value = true
        }
    }

    /**
     * While delete mode is on, clearSelection runs and the screen stays open. The toolbar arrow
     * also goes through this method.
     */
    override fun onBackPressed() {
        if (viewModel.deleting.value == true) {
            viewModel.clearSelection()
        } else {
            super.onBackPressed()
        }
    }

    private class FeedListAdapter(
        private val mList: MutableList<FeedListItem> = mutableListOf(),
        val onCheckChange: () -> Unit,
        val onLongClickListener: (FeedListItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Read during binding and by text taps. After changing it, the activity must refresh the
         * adapter.
         */
        var showCheckbox = false

        companion object {
            /**
             * These are compared with FeedListItem.type. Any type other than TYPE_QUESTION,
             * including TYPE_REPLY, gets the reply layout.
             */
            const val TYPE_REPLY = 2
            const val TYPE_QUESTION = 1
        }

        class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The !! makes a layout that lacks either id fail as soon as the holder is created.
             */
            var textView: TextView = itemView.findViewById(R.id.question_text)!!
            val checkbox: ImageView = itemView.findViewById(androidx.appcompat.R.id.checkbox)!!
        }

        class ReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var textView: TextView = itemView.findViewById(R.id.reply_text)!!
            val checkbox: ImageView = itemView.findViewById(androidx.appcompat.R.id.checkbox)!!
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == TYPE_QUESTION) {
                QuestionViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.feed_question_item, parent, false)
                )
            } else {
                ReplyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.feed_reply_item, parent, false)
                )
            }
        }

        override fun getItemViewType(position: Int): Int {
            return mList[position].type
        }

        override fun getItemCount(): Int {
            return mList.size
        }

        /**
         * The data is copied into the adapter's own list, so later changes to the caller's list
         * are not shown until setItems runs again.
         */
        fun setItems(data: List<FeedListItem>) {
            mList.clear()
            mList.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Both holder types bind the same way; only their layouts differ.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = mList[position]
            if(holder is ReplyViewHolder) {
                bindItem(holder.textView, holder.checkbox, item)
            } else if(holder is QuestionViewHolder) {
                bindItem(holder.textView, holder.checkbox, item)
            }
        }

        /**
         * Listeners are set again on every bind because holders are reused for other positions.
         * Each closure captures the current item, so a click updates that item rather than the one
         * the holder showed earlier.
         */
        private fun bindItem(textView: TextView, checkbox: ImageView, item: FeedListItem) {
            textView.text = item.content
            textView.typeface = Typeface.DEFAULT
            checkbox.visibility = if(showCheckbox) View.VISIBLE else View.GONE
            // The checkbox state comes from item.delete, so a recycled row shows its new item's
            // own selection.
            checkbox.isSelected = item.delete
            textView.setOnClickListener { view -> onTextClicked(checkbox, item, this, view) }
            textView.setOnLongClickListener { view -> onTextLongClicked(this, item, view) }
            checkbox.setOnClickListener { view -> onCheckboxClicked(checkbox, item, this, view) }
        }

        private fun onTextClicked(checkbox: ImageView, item: FeedListItem, adapter: FeedListAdapter, view: View) {
            // Text taps toggle selection only in delete mode. For example, with showCheckbox false
            // a tap returns at once and item.delete is unchanged.
            if (!adapter.showCheckbox) return
            checkbox.isSelected = !checkbox.isSelected
            item.delete = checkbox.isSelected
            adapter.onCheckChange()
        }

        private fun onTextLongClicked(adapter: FeedListAdapter, item: FeedListItem, view: View): Boolean {
            adapter.onLongClickListener(item)
            // Returning true consumes the long press, so no click is delivered after it.
            return true
        }

        /**
         * Unlike the text tap, there is no showCheckbox check here. The checkbox can only be
         * tapped while it is visible, which is only in delete mode.
         */
        private fun onCheckboxClicked(checkbox: ImageView, item: FeedListItem, adapter: FeedListAdapter, view: View) {
            checkbox.isSelected = !checkbox.isSelected
            item.delete = checkbox.isSelected
            adapter.onCheckChange()
        }
    }
}
