/*
 * Shows downloadable effects in a five-column grid, with a header switch and a footer, and keeps
 * the chosen effect in step with the activity-scoped CustomSkinVm. EffectViewModel publishes the
 * effect list; the observer marks the bean whose download URL hashes to the md5 stored in
 * CustomSkinVm, then hands the list to the adapter. Clicking an unselected bean calls
 * selectEffect, and the resulting skin change is written back into CustomSkinVm. The binding is
 * only non-null between onCreateView and onDestroyView, so every binding!! here relies on running
 * inside that window.
 */
package com.lorrelix.customskin.effect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.lorrelix.api.model.EffectBean
import com.lorrelix.baselibrary.RtlGridLayoutManager
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.UrlUtils
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.customskin.CustomSkinVm
import com.lorrelix.imageeditor.R
import app.databinding.EffectFragmentBinding
import java.io.File
import kotlin.jvm.JvmStatic

class EffectFragment : Fragment() {

    /**
     * The adapter outlives the view, so onDestroyView strips its header and footer; otherwise a
     * recreated view would add a second copy of each.
     */
    private val adapter: EffectAdapter = EffectAdapter(ArrayList())
    private val customSkinVm: CustomSkinVm by activityViewModels()
    private val effectViewModel: EffectViewModel by viewModels()
    private var binding: EffectFragmentBinding? = null
    private lateinit var headView: View
    private var footView: View? = null

    /**
     * Holds milliseconds; starting at zero means the first click always passes the double-tap
     * check.
     */
    private var lastClickTime = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated before onViewCreated, which looks up the particle switch inside it; headView is
        // lateinit, so it must be set here first.
        headView = inflater.inflate(com.lorrelix.softkeyboard.sa.R.layout.effect_fragment_head, container, false)
        binding = EffectFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.removeAllHeaderView()
        adapter.removeAllFooterView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.refreshLayout.setOnRefreshListener {
            effectViewModel.refresh()
        }
        binding!!.refreshLayout.setColorSchemeColors(resources.getColor(com.lorrelix.emojicon.R.color.keyboard_primary_color))
        val gridLayoutManager = RtlGridLayoutManager(context, 5)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Types 0 and 2 take one of the five columns, so five such items share a row; type
                // 1 and any other type fill the whole row.
                return when (adapter.getItemViewType(position)) {
                    0, 2 -> 1
                    1 -> 5
                    else -> gridLayoutManager.spanCount
                }
            }
        })
        gridLayoutManager.setRtl(true)
        binding!!.recyclerView.setLayoutManager(gridLayoutManager)
        binding!!.recyclerView.setAdapter(adapter)
        footView = LayoutInflater.from(context)
            .inflate(com.lorrelix.softkeyboard.sa.R.layout.foot_custom_skin, binding!!.recyclerView, false)
        val switchCompat: SwitchCompat = headView.findViewById(com.lorrelix.softkeyboard.sa.R.id.show_particle)!!
        // The switch is inverted against the toggle: it is checked only when the toggle holds
        // false, so a null toggle leaves it unchecked, and the listener below posts the negated
        // state.
        switchCompat.setChecked(customSkinVm.getEffectToggle().value == false)
        switchCompat.setOnCheckedChangeListener { _, isChecked -> customSkinVm.getEffectToggle().postValue(!isChecked) }
        adapter.addHeaderView(headView)
        adapter.addFooterView(footView)
        effectViewModel.getEffects().observe(viewLifecycleOwner, Observer { effectBeans ->
            if (effectBeans != null) {
                val effectResult = customSkinVm.getEffectResult().value
                // Flags are recomputed only when a result with a non-empty path exists; otherwise
                // beans keep their existing flags, and an empty md5 clears every selection.
                if (effectResult != null && effectResult.getPathValue().isNotEmpty()) {
                    if (effectResult.getMd5Value().isEmpty()) {
                        val effects = effectViewModel.getEffects().value
                        effects?.forEach { it.isSelected = false }
                    } else {
                        val effects = effectViewModel.getEffects().value
                        effects?.forEach { bean ->
                            if (bean.getDownLoadUrl() != null) {
                                // A bean whose URL hashes to the stored md5 is selected and its
                                // name becomes the skin name; if several match, the last one's
                                // name wins.
                                bean.isSelected = (UrlUtils.md5(bean.getDownLoadUrl()) == effectResult.getMd5Value())
                                if (bean.isSelected()) {
                                    customSkinVm.setSkinName(bean.getName() ?: "")
                                }
                            } else {
                                bean.isSelected = false
                            }
                        }
                    }
                }
                adapter.setNewData(effectBeans)
            }
        })
        // The value is ignored: any emission stops the pull-to-refresh spinner.
        effectViewModel.getRefreshing().observe(viewLifecycleOwner, Observer { refreshing -> binding!!.refreshLayout.setRefreshing(false) })
        effectViewModel.getLoadError().observe(viewLifecycleOwner, Observer { msg ->
            if (!msg.isNullOrEmpty()) {
                ToastUtils.show(context, R.string.load_failed)
            }
        })
        effectViewModel.getDataChanged().observe(viewLifecycleOwner, Observer { adapter.notifyDataSetChanged() })
        effectViewModel.getSkinChanged().observe(viewLifecycleOwner, Observer { effectResult ->
            customSkinVm.getEffectResult().value = effectResult
            customSkinVm.setSkinName(effectViewModel.getSelectedEffect()?.getName() ?: "")
            // Checking the switch here fires the listener above, which posts false to the effect
            // toggle.
            if (effectResult != null && effectResult.getPathValue().isNotEmpty() && File(effectResult.getPathValue(), "effect").exists()) {
                switchCompat.isChecked = true
            }
        })
        adapter.setOnItemClickListener { adapter, view, position ->
            if (binding!!.refreshLayout.isRefreshing) {
                return@setOnItemClickListener
            }
            // Ignore clicks that follow the previous one within the double-tap timeout
            val time = System.currentTimeMillis().toDouble()
            // With a 300 ms timeout, clicks at 1000 and 1200 ms keep only the first; ignored
            // clicks do not move lastClickTime, so the window is measured from the last accepted
            // click.
            if (time - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) return@setOnItemClickListener
            lastClickTime = time
            // The position indexes the adapter's data list, so anything outside it is dropped
            // before the cast.
            if (position < 0 || position >= this@EffectFragment.adapter.getData().size) return@setOnItemClickListener
            val bean = this@EffectFragment.adapter.getData()[position] as EffectBean?
            val selected = bean != null && bean.isSelected()
            // Clicking the already selected effect does nothing, and beans whose itemType is
            // 1 cannot be selected.
            if (!selected && bean != null) {
                if (bean.itemType == 1) return@setOnItemClickListener
                effectViewModel.selectEffect(bean)
                EventTracker(getContext()).setEvent("customSkin").addParam("effect_click", bean.getName()).send()
            }
        }
    }

    /**
     * Hides the footer by collapsing its height to zero rather than removing it; before
     * onViewCreated inflates the footer, this does nothing.
     */
    fun setFooterVisible(visible: Boolean) {
        if (footView == null) return
        val layoutParams = footView!!.layoutParams
        if (visible) {
            layoutParams.height = DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_80).toInt()
        } else {
            layoutParams.height = 0
        }
        // Reassigning the params, not just mutating them, is what makes the view request a new
        // layout.
        footView!!.layoutParams = layoutParams
    }

    companion object {
        @JvmStatic
        fun newInstance(): EffectFragment {
            return EffectFragment()
        }
    }
}
