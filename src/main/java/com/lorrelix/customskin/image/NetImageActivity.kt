/*
 * Shows network images in a two-column staggered grid, fed page by page from NetImageModel, and
 * lets the user pick one to crop. A tap downloads the full image on the IO dispatcher behind a
 * loading dialog. The bean's ready flag links download and dialog: dismissing the dialog clears
 * ready on every bean in images, so a download that finishes afterwards does not open the crop
 * screen. The crop screen is started with request code 23. When it returns OK with data, this
 * activity hands the image path to its own caller and finishes.
 */
package com.lorrelix.customskin.image

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewConfiguration
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import databinding.ActivityNetImageBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.base.LoadingDialog
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.common.util.ViewUtils2
import com.lorrelix.customskin.CropActivity
import com.lorrelix.imagelibrary.ImageLoader
import com.lorrelix.pic.tenor.TenorSpacingDecoration
import com.lorrelix.skin.home.SkinLoadMoreView
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.view.RatioImageView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetImageActivity : BaseActivity() {
    private lateinit var binding: ActivityNetImageBinding

    private val adapter = Adapter()

    private val viewModel: NetImageModel by viewModels()

    /**
     * Optional directory taken from the launching intent; it is passed to the crop screen only
     * when it is non-null.
     */
    private var cropDir: String? = null

    private fun launchCropActivity(file: File, author: String?) {
        val intent = Intent(this, CropActivity::class.java)
        intent.putExtra("extra_photo", file)
        if (!author.isNullOrEmpty()) {
            intent.putExtra("author", author)
        }
        if (cropDir != null) {
            intent.putExtra("dir", cropDir!!)
        }
        // Request code 23 must match the check in onActivityResult, or the crop result is ignored.
        startActivityForResult(intent, 23)
    }

    private var lastClickTime = 0.0
    private var loadingDialog: LoadingDialog? = null

    private fun showLoading() {
        // show() returns Unit, never null, so the run block only builds a new dialog when none
        // exists; an existing dialog is simply shown again.
        loadingDialog?.show() ?: run {
            loadingDialog = LoadingDialog(this).apply {
                setOnCancelListener {
                    loadingDialog?.let {
                        it.dismiss()
                        loadingDialog = null
                    }
                }
                // 中断下载, bean的状态应该丢弃
                setOnDismissListener {
                    // Every bean in images with ready set is reset, whichever dismissal path
                    // closed the dialog. A download still in flight then sees ready false and
                    // skips cropping.
                    viewModel.images.value?.forEach {
                        if (it.ready) {
                            it.ready = false
                        }
                    }
                }
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * Clears the field only when the dialog was showing. A dialog that is already hidden keeps its
     * reference and is reused by showLoading.
     */
    fun dismissLoadingIfShown() {
        try {
            loadingDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    loadingDialog = null
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNetImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbarLayout.toolbar.apply {
            setTitle(R.string.online_keyboard_bkg)
            setNavigationOnClickListener {
                onBackPressed()
            }
            ViewUtils2.fitStatusBar(this)
        }
        intent?.let {
            cropDir = it.getStringExtra("dir")
        }

        adapter.setLoadMoreView(SkinLoadMoreView())
        // Each load-more request calls loadData(true), while the first load at the end of onCreate
        // calls it with no argument.
        adapter.setOnLoadMoreListener({ viewModel.loadData(true) }, binding.recyclerView)

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        binding.recyclerView.addItemDecoration(TenorSpacingDecoration(resources.getDimension(R.dimen.d_4).toInt(), false))
        adapter.setOnItemClickListener { adapter, view, position ->
            val current = System.currentTimeMillis().toDouble()
            // Ignores taps that come sooner than the double-tap timeout after the last accepted
            // one. For example, with a 300 ms timeout, a second tap 200 ms later is dropped.
            if (current - lastClickTime < ViewConfiguration.getDoubleTapTimeout())
                return@setOnItemClickListener
            lastClickTime = current
            // Bounds-checks the position against the current data, since the list can be replaced
            // between layout and click.
            if (position in 0..<adapter.data.size) {
                val bean = this.adapter.data[position] ?: return@setOnItemClickListener
                lifecycleScope.launch {
                    try {
                        bean.ready = true
                        showLoading()
                        val file = withContext(Dispatchers.IO) {
                            ImageLoader.downloadFile(applicationContext, bean.readDownloadUrl())
                        }
                        // 下载期间被取消时不需要crop
                        if (bean.ready) {
                            dismissLoadingIfShown()
                            launchCropActivity(file, bean.readAuthor())
                        }
                    } catch (e: Exception) {
                        ToastUtils.show(applicationContext, getString(com.lorrelix.imageeditor.R.string.opera_fail))
                    }
                }
            }
        }

// 观察数据源
        viewModel.images.observe(this) { list ->
            list?.let {
                // images replaces the whole list, while imageList appends one page to it.
                adapter.setNewData(it)
            }
        }
        viewModel.imageList.observe(this) { result ->
            result?.let {
                adapter.addData(it)
            }
        }
        viewModel.hasMore.observe(this) { hasMore ->
            hasMore?.let {
                adapter.setEnableLoadMore(it)
            }
        }
        viewModel.status.observe(this) { status ->
            when (status) {
                // 1 completes the current load-more round and -1 marks it failed; any other value
                // ends load-more.
                1 -> {
                    adapter.loadMoreComplete()
                }

                -1 -> {
                    adapter.loadMoreFail()
                }

                else -> adapter.loadMoreEnd() //没有更多的时候也隐藏loadmore
            }
        }
// 初始加载数据
        viewModel.loadData()
    }

    inner class Adapter : BaseQuickAdapter<NetImageBean, BaseViewHolder>(R.layout.image_net_item) {
        override fun convert(helper: BaseViewHolder, item: NetImageBean?) {
            item ?: return
            val img = helper.getView<RatioImageView>(R.id.image)
            // The aspect ratio is set before the image loads so the staggered cell keeps its
            // height while the preview loads.
            img.aspectRatio = item.aspectRatio
            ImageLoader.loadImage(img.context, item.readPreviewUrl(), 0, img)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent returns early, even when the result is RESULT_OK.
        data ?: return
        if (resultCode == Activity.RESULT_OK && requestCode == 23) {
            val imagePath = data.getStringExtra("image")
            val intent = Intent()
            intent.putExtra("image", imagePath)
            // The fromCamera extra is always set to this fixed value for images chosen here.
            intent.putExtra("fromCamera", "unsplash")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    companion object {
        const val RESULT_KEY = "RESULT_AAA"

        @JvmStatic
        fun start(ctx: Activity, requestCode: Int, dir: String?) {
            val starter = Intent(ctx, NetImageActivity::class.java)
            if (dir != null) {
                starter.putExtra("dir", dir)
            }
            ctx.startActivityForResult(starter, requestCode)
        }
    }

}
