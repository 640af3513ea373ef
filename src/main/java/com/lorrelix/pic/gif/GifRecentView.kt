/*
 * Shows the keyboard's recently used GIFs in a staggered grid fed by database LiveData, and lets
 * the user send or delete them. init must be called once after construction: it inflates the
 * layout, sizes the grid for the orientation, wires the adapter listeners and starts observing the
 * database. The view is its own LifecycleOwner; attaching to a window moves it to RESUMED and
 * detaching moves it to STOPPED, which switches the LiveData observer on and off. A tap stamps the
 * entry with the current time, writes it back and sends it through ime, while a long press enters
 * edit mode, where child clicks remove entries.
 */
package com.lorrelix.pic.gif

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.RTLStagLM
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorrelix.api.model.GifInfo
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
import com.lorrelix.ime.LorrelixSoftKeyboard
import com.lorrelix.pic.model.Gif
import com.lorrelix.pic.tenor.GridSpacingItemDecoration
import com.lorrelix.pic.tenor.ShowAdapter
import com.lorrelix.pic.tenor.TenorSpacingDecoration
import com.lorrelix.softkeyboard.sa.R

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GifRecentView : FrameLayout, LifecycleOwner {

    /**
     * Only the single-argument constructor sets this, by casting the context; with the other
     * constructors it stays null, and tapping a GIF then sends nothing.
     */
    var ime: LorrelixSoftKeyboard? = null
    private val lifecycleRegistry = LifecycleRegistry(this)
    val showAdapter: ShowAdapter = ShowAdapter(R.layout.gif_show_item)
    var isFirstSetData = true

    constructor(context: Context) : super(context) {
        ime = context as LorrelixSoftKeyboard
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun init() {
        val view = View.inflate(context, R.layout.gif_board_list, this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val isLandscape = (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        // Landscape gets 3 columns and portrait 2, and the span count also picks the spacing
        // decoration below.
        val spanCount = if (isLandscape) 3 else 2
        recyclerView.layoutManager = RTLStagLM(spanCount, StaggeredGridLayoutManager.VERTICAL).apply {
            setRtl(true)
        }
        if (spanCount == 2) {
            recyclerView.addItemDecoration(TenorSpacingDecoration(context.resources.getDimension(R.dimen.d_4).toInt()))
        } else {
            recyclerView.addItemDecoration(
                GridSpacingItemDecoration(context.resources.getDimension(R.dimen.d_4).toInt())
            )
        }
        recyclerView.adapter = showAdapter
        showAdapter.emptyView = emptyView
        // A long press on any item puts the whole adapter into edit mode and rebinds every row;
        // returning true consumes the press so no normal click follows.
        showAdapter.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener { adapter, view, position ->
            showAdapter.isEditMode = true
            showAdapter.notifyDataSetChanged()
            true
        }
        showAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                if (position >= 0 && position < showAdapter.data.size) {
                    val data = showAdapter.data[position] as GifInfo
                    // The row is removed from the adapter first so it disappears at once; the
                    // database delete runs afterwards, and the LiveData observer later delivers
                    // the list without it.
                    showAdapter.data.removeAt(position)
                    showAdapter.notifyItemRemoved(position)
                    deleteDbData(data)
                }
            }
        showAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            if (position >= 0 && position < showAdapter.data.size) {
                // While in edit mode, a tap only leaves edit mode and sends nothing.
                if (showAdapter.isEditMode) {
                    showAdapter.isEditMode = false
                    showAdapter.notifyDataSetChanged()
                    return@OnItemClickListener
                }
                lifecycleRegistry.coroutineScope.launch(DbDispatchers.dispatcher()) {
                    val gifInfo = showAdapter.data[position] as GifInfo
                    // Refresh the entry's timestamp so it moves up in the recent list, then send it
                    val url = withContext(Dispatchers.IO) {
                        gifInfo.timeStamp = System.currentTimeMillis()
                        AppDatabase.getDatabase(context).gifDao().insert(gifInfo)
                        gifInfo.url
                    }
                    ime?.sendGif(Gif(File(url)), true)
                    // The analytics event is reported only for entries that have a non-empty
                    // tenorId.
                    if (!gifInfo.tenorId.isNullOrEmpty()) {
                        val event = EventTracker(context)
                        event.category("gif_search").param("send", "recent").report()
                    }
                }
            }
        }
        loadData()
    }

    /**
     * Lets callers leave edit mode from outside; it redraws only if edit mode was on.
     */
    fun exitEditMode() {
        if (showAdapter.isEditMode) {
            showAdapter.isEditMode = false
            showAdapter.notifyDataSetChanged()
        }
    }

    private fun deleteDbData(data: GifInfo) {
        // Runs in the application-wide scope rather than this view's lifecycle scope, so the
        // delete is not tied to this view's lifecycle.
        AppScope.scope.launch(Dispatchers.IO + DbDispatchers.dispatcher()) {
            AppDatabase.getDatabase(context).gifDao().deleteById(data.id)
        }
    }

    private fun loadData() {
        lifecycleRegistry.coroutineScope.launch(DbDispatchers.dispatcher()) {
            val liveData = withContext(Dispatchers.IO + DbDispatchers.dispatcher()) {
                AppDatabase.getDatabase(context).gifDao().getAllLive()
            }
            // Each emission replaces the adapter's whole list and null emissions are ignored;
            // because it is bound to this view's lifecycle, updates arrive only while the view is
            // attached.
            liveData.observe(this@GifRecentView) {
                if (it != null) {
                    showAdapter.setNewData(it)
                }
            }
        }
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Moving straight from INITIALIZED to RESUMED also dispatches ON_CREATE and ON_START, so
        // the observer becomes active on the first attach.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // ON_STOP deactivates the LiveData observer registered in loadData; the coroutine scope
        // and observer are kept so that reattaching resumes them.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * Every read inflates a new view with its text size set to 28.
     */
    private val emptyView: View
        get() {
            return LayoutInflater.from(context).inflate(
                R.layout.empty_no_data_layout, this, false
            ).apply {
                findViewById<TextView>(R.id.search_empty_tv).setTextSize(28f)
            }
        }

    fun getRecentData(): List<GifInfo> {
        return showAdapter.data
    }

    fun setAdapterLoadColor(color:Int){
        showAdapter.setLoadColor(color)
        // Recolours the empty view the adapter currently holds; the safe call skips it if that
        // view has no such TextView.
        showAdapter.emptyView.findViewById<TextView>(R.id.search_empty_tv)?.setTextColor(color)
    }
}
