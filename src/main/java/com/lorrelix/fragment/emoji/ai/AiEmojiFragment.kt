/*
 * Lists AI emoji styles and turns a chosen style plus a photo into an edit session, while showing
 * a tip for a finished task. A style tap stores its id and price on the view model and opens a
 * photo-source dialog; its fragment result starts the gallery or camera launcher, whose Uri goes
 * to the crop contract and then to openEditor, which starts AiEmojiEditActivity. Alongside, a
 * coroutine polls AiEmojiRecordUtil every three seconds while the view is started and pushes any
 * result into viewModel.result. The result observer shows or hides the tip group, and tapping or
 * dismissing the tip clears both the record and the view model value.
 */
package com.lorrelix.fragment.emoji.ai

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.lorrelix.areatype.util.AreaTypeHelper
import com.lorrelix.baseapp.AppConfig
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseFragment
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.customskin.ai.AiAdapter
import com.lorrelix.expressmaker.ExpressMkrActivity
import com.lorrelix.fragment.emoji.AiEmojiRecordUtil
import com.lorrelix.fragment.emoji.edit.AiEmojiEditActivity
import app.databinding.AiEmojiBinding
import app.databinding.AiEmojiHeadBinding
import imageeditor.ImageEditorConfig
import imageeditor.ImageEditorContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AiEmojiFragment : BaseFragment() {

    private val viewModel: AiEmojiViewModel by viewModels()
    /**
     * Lazy because requireContext only works once the fragment is attached; it supplies the camera
     * and crop output Uris.
     */
    private val areaHelper by lazy { AreaTypeHelper(requireContext()) }

    private lateinit var binding: AiEmojiBinding
    private lateinit var headBind: AiEmojiHeadBinding
    /**
     * The adapter lives as long as the fragment, longer than its view, so the header added in
     * initViews is removed again in onDestroyView.
     */
    private val adapter by lazy { AiAdapter(arrayListOf()) }
    /**
     * Time of the last accepted tap in milliseconds; starting at 0.0 lets the first tap through.
     */
    private var lastClickTime = 0.0

    /**
     * The launchers are registered as fields because registration has to happen before the
     * fragment is created; a cancelled pick gives a null Uri, which startCrop ignores.
     */
    private val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            startCrop(uri, true)
        }

    /**
     * TakePicture only reports success, so the image is read back from the Uri that launchCamera
     * passed in; on failure nothing happens.
     */
    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) startCrop(areaHelper.getCameraUri(), false)
        }

    private val cropLauncher =
        registerForActivityResult(ImageEditorContract()) { uri -> openEditor(uri, false) }

    companion object {
        private val argKey = "shyfnuwe"

        @JvmStatic
        fun newInstance(arg: String?): AiEmojiFragment {
            val args = Bundle()
            args.putString(argKey, arg)
            val fragment = AiEmojiFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AiEmojiBinding.inflate(inflater, container, false)
        headBind = AiEmojiHeadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, each recreated view would add a fresh header while the old one stays in
        // the surviving adapter.
        adapter.removeAllHeaderView()
    }

    private fun initViews() {
        binding.swipeRefresh.setOnRefreshListener { viewModel.fetchData(true) }
        binding.emptyView.setOnClickListener {
            // Skipping taps during a refresh keeps a second fetch from starting on top of the
            // first.
            if (binding.swipeRefresh.isRefreshing) return@setOnClickListener
            binding.swipeRefresh.isRefreshing = true
            viewModel.fetchData(true)
        }
        binding.swipeRefresh.setColorSchemeColors(resources.getColor(com.lorrelix.emojicon.R.color.keyboard_primary_color))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(
            SpaceItemDecoration(DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_16).toInt())
        )
        adapter.addHeaderView(headBind.root)
        viewModel.styleList.observe(viewLifecycleOwner) { list ->
            if (list == null) return@observe
            // Only available styles are shown, e.g. three styles with one available give one row
            // and hide the empty view.
            val filtered = list.filter { it.available }
            binding.emptyView.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
            adapter.setNewData(filtered)
        }
        viewModel.loading.observe(viewLifecycleOwner) { binding.swipeRefresh.isRefreshing = it }
        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            if (!message.isNullOrEmpty()) {
                ToastUtils.show(context, com.lorrelix.imageeditor.R.string.load_failed)
            }
        }
        viewModel.selectionChanged.observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        viewModel.result.observe(viewLifecycleOwner) { bean ->
            if (bean == null) {
                binding.aiEmojiTipGroup.visibility = View.GONE
            } else {
                binding.aiEmojiTipGroup.visibility = View.VISIBLE
                // Only the first entry of infos is shown, so a result is expected to carry at
                // least one.
                Glide.with(binding.aiEmojiTipImage).load(bean.infos[0].url).into(binding.aiEmojiTipImage)
            }
        }

        binding.aiEmojiTipGroup.setOnClickListener {
            // The tip opens the editor with the stored result and then clears it, so the same
            // result does not show again.
            val result = viewModel.result.value ?: return@setOnClickListener
            AiEmojiEditActivity.startWithResult(requireActivity(), result)
            clearResult()
        }
        binding.tipDismiss.setOnClickListener { clearResult() }
        adapter.setOnItemClickListener { _, _, position ->
            if (binding.swipeRefresh.isRefreshing) return@setOnItemClickListener
            // ignore taps that come faster than a double tap
            val currentTimeMillis = System.currentTimeMillis().toDouble()
            // Example: with a 300 ms timeout, taps at 1000 and 1200 ms keep only the first, since
            // lastClickTime moves only when a tap passes.
            if (currentTimeMillis - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                return@setOnItemClickListener
            }
            lastClickTime = currentTimeMillis

            // Positions that fall outside the data list are dropped before indexing.
            if (position < 0 || position >= adapter.getData().size) {
                return@setOnItemClickListener
            }

            val sticker = adapter.getData()[position] ?: return@setOnItemClickListener
            AiEmojiRecordUtil.getInstance().update()
            AppConfig.getInstance().record(BaseApp.sContext)
            // Stored on the view model so they are still there when the crop result comes back and
            // openEditor runs.
            viewModel.styleId = sticker.id
            viewModel.price = sticker.price ?: 10000

            // The dialog answers through the "photo_source" fragment result handled just below.
            PhotoSourceDialog().show(requireActivity().supportFragmentManager, "PhotoBottomSheet")
            EventTracker(BaseApp.sContext).setEvent("FaceSticker").addParam("select", sticker.id).send()
        }
        // Registered on the activity's fragment manager with this fragment as lifecycle owner;
        // sources other than "gallery" or "camera" are ignored.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            "photo_source", this
        ) { _, bundle ->
            when (bundle.getString("source")) {
                "gallery" -> launchGallery()
                "camera" -> launchCamera()
            }
        }
        headBind.root.setOnClickListener {
            AppConfig.getInstance().record(BaseApp.sContext)
            ExpressMkrActivity.start(context, false)
            EventTracker(BaseApp.sContext).setEvent("FaceSticker").addParam("select", "Emoji").send()
        }
    }

    override fun lazyLoad() {
        // false here, against true for a user refresh, so the first load can differ from a forced
        // reload.
        viewModel.fetchData(false)
    }


    private fun launchCamera() {
        // No launch when no camera Uri can be made.
        val uri = areaHelper.createCameraUri() ?: return
        cameraLauncher.launch(uri)
    }

    private fun launchGallery() {
        galleryLauncher.launch("image/*")
    }

    fun startCrop(uri: Uri?, fromGallery: Boolean) {
        uri ?: return
        cropLauncher.launch(ImageEditorConfig(uri, areaHelper.getOutputUri()))
    }

    private fun openEditor(imageUri: Uri?, isGallery: Boolean) {
        if (imageUri == null) {
            return
        }
        // The defaults are used when the stored style id or quality is null or empty.
        val chosenStyleId = viewModel.styleId.takeUnless { it.isNullOrEmpty() } ?: "female_00"
        val templateChars = viewModel.quality.takeUnless { it.isNullOrEmpty() } ?: "90,80,70,60,50"
        AiEmojiEditActivity.start(
            requireActivity(), imageUri, chosenStyleId, templateChars)
    }

    private fun clearResult() {
        AiEmojiRecordUtil.getInstance().clear()
        // Setting null hides the tip through the result observer.
        viewModel.result.value = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // poll the pending task every 3 seconds while the view is started
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // The block is cancelled when the view drops below STARTED and runs again when it
            // returns, so polling stops in the background.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (isActive) {
                    AiEmojiRecordUtil.getInstance().update()
                    val resultId = AiEmojiRecordUtil.getInstance().currentTaskId()
                    if (resultId != null) {
                        val result = AiEmojiRecordUtil.getInstance().getResult(resultId)
                        // With nothing cached, results are fetched and read again, and a failed
                        // fetch leaves the value as it was.
                        if (result == null) {
                            if (AiEmojiRecordUtil.getInstance().fetchResults()) {
                                viewModel.result.value =
                                    AiEmojiRecordUtil.getInstance().getResult(resultId)
                            }
                        } else {
                            val currentResult = viewModel.result.value
                            // Only a different task_id is assigned, so the observer and Glide do
                            // not reload the same result every three seconds.
                            if (currentResult?.task_id != result.task_id) {
                                viewModel.result.value = result
                            }
                        }
                    }
                    delay(3000)
                }
            }
        }
    }
}
