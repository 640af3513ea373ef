/*
 * Shows AI skin styles in a two-column grid with a header and footer, driven by LiveData from a
 * fragment-scoped AiViewModel and sharing skin state with the activity-scoped CustomSkinVm.
 * onCreateView inflates both bindings, then onViewCreated wires refresh, layout, observers and
 * clicks, and starts a polling loop. Each list emission passes through handleAiList, which stores
 * the full list in CustomSkinVm, shows only available items and lines the selected flags up with
 * the current skin key. Clicks are debounced and push the chosen item into both view models.
 */
package com.lorrelix.customskin.ai

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorrelix.api.model.AiInfoBean
import com.lorrelix.baselibrary.RtlGridLayoutManager
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.customskin.CustomSkinVm
import app.databinding.FragmentAiBinding
import app.databinding.HeaderAiBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AiFragment : Fragment() {
    /**
     * Inflated again for each view in onCreateView and attached as the adapter header in
     * onViewCreated.
     */
    private lateinit var headBind: HeaderAiBinding
    /**
     * Holds epoch milliseconds; the 0.0 start lets the first click always pass the debounce.
     */
    private var lastClickTime = 0.0
    /**
     * The adapter is a field, so it outlives each view and still holds header and footer views
     * from the previous one unless they are removed.
     */
    private val adapter = AiAdapter(mutableListOf())

    private var _binding: FragmentAiBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Activity-scoped, so skinKey and aiInfos persist beyond this fragment's view.
     */
    private val customSkinVm by activityViewModels<CustomSkinVm>()
    private val aiViewModel by viewModels<AiViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FragmentAiBinding.inflate(inflater, container, false)
        headBind = HeaderAiBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the old view's header and footer so onViewCreated can attach fresh ones without
        // duplicates.
        adapter.removeAllHeaderView()
        adapter.removeAllFooterView()
        _binding = null
    }
    private fun refreshData() = aiViewModel.fetchData(true)

    private fun retryLoad(view: View) {
        // Ignores taps while a refresh is already running, which keeps fetches from being
        // duplicated.
        if (binding.swipeRefresh.isRefreshing) {
            return
        }
        binding.swipeRefresh.isRefreshing = true
        aiViewModel.fetchData(true)
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (binding.swipeRefresh.isRefreshing) return
        val time = System.currentTimeMillis().toDouble()
        // For a 300 ms timeout, clicks at 1000 and 1200 ms are 200 ms apart, so the second is
        // dropped.
        if (time - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) return
        lastClickTime = time
        if (position < 0 || position >= this.adapter.data.size) return
        val item = this.adapter.data[position]
        // Tapping the already selected style does nothing.
        if (item == null || item.isSelected) return
        aiViewModel.selectStyle(item)
        customSkinVm.setSkinKey(item.id.orEmpty())
    }

    private fun handleAiList(list: List<AiInfoBean>?) {
        if (list == null) return
        // aiInfos keeps every style, including unavailable ones, while the adapter gets only the
        // available ones.
        customSkinVm.aiInfos.clear()
        customSkinVm.aiInfos.addAll(list)
        val filtered = list.filter { it.available }
        binding.emptyView.visibility = if (filtered.isNotEmpty()) View.GONE else View.VISIBLE
        adapter.setNewData(filtered)
        // With no skin chosen yet, the style the list marks as selected becomes the skin key and
        // its flags stay as received.
        if (customSkinVm.skinKey.isEmpty()) {
            val selected = filtered.firstOrNull { it.isSelected } ?: return
            customSkinVm.setSkinKey(selected.id.orEmpty())
            return
        }
        var selected: AiInfoBean? = null
        // If several items share the key, the last match wins.
        filtered.forEach {
            if (customSkinVm.skinKey == it.id) {
                selected = it
            }
        }
        // A key missing from the visible list leaves all selected flags as they came.
        if (selected == null) return
        filtered.forEach {
            it.isSelected = false
        }
        selected?.isSelected = true
    }

    private fun setRefreshingState(refreshing: Boolean) {
        binding.swipeRefresh.isRefreshing = refreshing
    }

    private fun showLoadError(message: String?) {
        // Null or empty messages are ignored; any other message shows the same generic load-failed
        // text.
        if (message.isNullOrEmpty()) return
        ToastUtils.show(context, com.lorrelix.imageeditor.R.string.load_failed)
    }

    private fun refreshAdapter(changed: Boolean) {
        // Redraws the whole list, since a selection change flips flags on more than one item.
        adapter.notifyDataSetChanged()
    }

    private fun handleSkinChange(skin: String?) {
        // Null or empty skin keys do not update the price list.
        if (!TextUtils.isEmpty(skin)) {
            customSkinVm.setPriceList(skin!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.swipeRefresh.setOnRefreshListener { refreshData() }
        binding.emptyView.setOnClickListener { retryLoad(it) }
        binding.swipeRefresh.setColorSchemeColors(
            resources.getColor(
                com.lorrelix.emojicon.R.color.keyboard_primary_color
            )
        )
        val layoutManager = RtlGridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View types 0 and 2 take one of the two columns and type 1 spans the full row;
                // any other view type spans spanCount.
                return when (adapter.getItemViewType(position)) {
                    0 -> 1
                    1 -> 2
                    2 -> 1
                    else -> layoutManager.spanCount
                }
            }
        }
        layoutManager.setRtl(true)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        // Kept in a field so setFootViewVisible can resize it later.
        footView = LayoutInflater.from(context)
            .inflate(com.lorrelix.softkeyboard.sa.R.layout.foot_custom_skin, binding.recyclerView, false)
        val space = DimenUtils.getDimension(com.lorrelix.softkeyboard.sa.R.dimen.d_12).toInt()
        binding.recyclerView.addItemDecoration(GridSpacingDecoration(space))
        adapter.addHeaderView(headBind.root)
        adapter.addFooterView(footView)
        aiViewModel.styles.observe(viewLifecycleOwner) { handleAiList(it) }
        aiViewModel.loading.observe(viewLifecycleOwner) { setRefreshingState(it) }
        aiViewModel.errorMessage.observe(viewLifecycleOwner) { showLoadError(it) }
        aiViewModel.selectionChanged.observe(viewLifecycleOwner) { refreshAdapter(it) }
        aiViewModel.qualityLevel.observe(viewLifecycleOwner) { handleSkinChange(it) }
        adapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            onItemClick(
                adapter,
                view,
                position
            )
        }
        // Poll AI records every 3 seconds while the view is at least started
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // The block is cancelled on stop and rerun on start, so polling pauses in the
            // background and the enabled check is repeated on each start.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                if (!AiSkinConfig.isEnabled()) return@repeatOnLifecycle
                while (isActive) {
                    AiRecordUtil.getInstance().syncRecords()
                    delay(3_000)
                }
            }
        }
    }

    /**
     * Stays null until onViewCreated runs, so setFootViewVisible does nothing before that.
     */
    private var footView: View? = null
    /**
     * Hides the footer by collapsing its height to zero instead of removing it from the adapter.
     */
    fun setFootViewVisible(visible: Boolean) {
        val view = footView ?: return
        val layoutParams = view.layoutParams
        layoutParams.height = if (visible) {
            DimenUtils.getDimension(com.lorrelix.softkeyboard.sa.R.dimen.ai_foot_height).toInt()
        } else {
            0
        }
        view.layoutParams = layoutParams
    }

    companion object {
        /**
         * Exposes newInstance as a static method to Java callers.
         */
        @JvmStatic
        fun newInstance(): AiFragment = AiFragment()
    }
}
