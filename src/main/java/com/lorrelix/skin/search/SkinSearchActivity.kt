/*
 * Shows a two-column grid of search results and turns taps into installs or previews. onCreate
 * attaches the screen to the view model as its download view, wires the search button and the
 * keyboard's search action to search, and observes the view model's skin list, which showSkins
 * copies into the adapter. A tap goes either to a preview dialog whose coin button leads to
 * purchaseSkin, or to viewModel.installSkin, whose presenter then reports back through the
 * DownloadView methods below. The activity keeps at most one progress dialog and one preview
 * dialog, replacing or dismissing the old one before showing another.
 */
package com.lorrelix.skin.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrelix.TB
import com.lorrelix.api.model.SkinMultipleItem
import com.lorrelix.areatype.widget.AlertDialogBuilder
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.EventRegistry
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.billings.VipUserTools
import com.lorrelix.gifts.GiftPreviewDialog
import com.lorrelix.gifts.TaskAccountUtil
import com.lorrelix.skin.adapter.SkinMultipleItemAdapter
import com.lorrelix.skin.download.DownloadContract
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.skin.Skin
import com.lorrelix.softkeyboard.skin.SkinManager
import com.lorrelix.softkeyboard.view.InputTestActivity

/**
 * Skin search (the home's search menu): the skins a keyword finds, or the empty state. A tap
 * applies an installed skin and downloads another; a locked skin opens its preview, where coins
 * unlock it (InstallCallback installs it once the exchange is done).
 */
class SkinSearchActivity : BaseActivity(), DownloadContract.DownloadView {

    /**
     * Created lazily on first use, which is the attach call in onCreate; getViewModel in the
     * companion hands the same instance to other code.
     */
    private val viewModel: SkinSearchViewModel by ViewModelLazy(
        SkinSearchViewModel::class, ViewModelStoreProvider(this), ViewModelFactoryProvider(this),
        CreationExtrasProvider(null, this)
    )
    /**
     * Starts empty; showSkins replaces the whole list on every result.
     */
    private val adapter = SkinMultipleItemAdapter(ArrayList())
    /**
     * Null while no progress dialog exists; onDownloadStarted builds one only when this is null,
     * and the dismiss listener and hideProgress set it back to null.
     */
    private var progressDialog: AlertDialogBuilder? = null
    /**
     * The last preview shown; it is dismissed before a new one opens, on a coin tap and in
     * onDestroy.
     */
    private var previewDialog: GiftPreviewDialog? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SkinSearchActivity::class.java))
        }

        @JvmStatic
        fun getViewModel(activity: SkinSearchActivity): SkinSearchViewModel = activity.viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skin_search)
        // Must run before any click: installSkin and cancelDownload go through the presenter that
        // attach creates, and do nothing without it.
        viewModel.attach(this)
        val recyclerView = requireViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> onSkinClick(adapter.getItem(position).skin) }
        val edit = requireViewById<EditText>(R.id.search_edit)
        requireViewById<View>(R.id.search_button).setOnClickListener { search(edit.text.toString()) }
        // Returns true, consuming the action, only for the search action; any other editor action
        // is left to the default handling.
        edit.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(edit.text.toString()) }
        }
        // A null list is shown as an empty one, so the empty view appears.
        viewModel.skins.observe(this, FunctionObserver { skins -> showSkins(skins.orEmpty()) })
    }

    private fun search(keyword: String) {
        // Blank input, empty or spaces only, sends no request and leaves the previous results;
        // otherwise the trimmed word goes out, so "  rose " searches "rose".
        if (keyword.isNotBlank()) {
            viewModel.search(keyword.trim())
        }
    }

    private fun showSkins(skins: List<Skin>) {
        // Every result becomes the same kind of item, all built with 1, 1 and the "search" tag.
        adapter.replaceData(skins.map { SkinMultipleItem(1, 1, it, "search") })
        // The empty view shows only for an empty list, which is also what the view model posts
        // when the request fails.
        requireViewById<View>(R.id.search_empty).visibility = if (skins.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * True whenever TB.isAllSkinsVip() is; otherwise all four checks must hold, evaluated left to
     * right, so clearStoredVip is called only when the first three pass.
     */
    private fun isLocked(skin: Skin): Boolean = TB.isAllSkinsVip() || (VipUserTools.getInstance().isVipUser
            && skin.isVip_only && !TaskAccountUtil.getInstance().hasExchangedGood(skin.name)
            && !VipUserTools.getInstance().clearStoredVip())

    private fun onSkinClick(skin: Skin) {
        // An installed skin never opens the preview, whatever isLocked would say.
        if (!skin.isInstalled && isLocked(skin)) {
            previewDialog?.dismiss()
            previewDialog = GiftPreviewDialog(this, skin.preview_url, skin.title, skin.name, skin.price,
                R.style.DialogStyle, skin.vipBkg, skin.vipDetails, skin.vip_vd_bkg).apply {
                show()
                setCoinsListener(object : GiftPreviewDialog.OnCoinsClickListener {
                    override fun onCoinsClick(name: String?) = purchaseSkin(skin, name)
                })
            }
            return
        }
        if (!skin.isInstalled) {
            showProgress(getString(R.string.skin_install), getString(R.string.skin_installing))
        }
        viewModel.installSkin(skin)
    }

    private fun purchaseSkin(skin: Skin, name: String?) {
        previewDialog?.dismiss()
        // Equal coins are enough: with price 50 and a capped balance of 50 the exchange goes
        // ahead.
        if (skin.price > TaskAccountUtil.getInstance().getAccountCoinCapped()) {
            ToastUtils.show(this, R.string.skin_coins_short)
            return
        }
        EventRegistry.getInstance().register(this)
        // A null name from the dialog falls back to the skin's own name.
        TaskAccountUtil.getInstance().exchangeCoinRequest(name ?: skin.name, 3, InstallCallback(this, skin))
    }

    /**
     * The two strings are passed to onDownloadStarted, which does not read them; the dialog's
     * title is R.string.installing.
     */
    fun showProgress(title: String, message: String) = onDownloadStarted(title, message)

    override fun onDownloadStarted(packageName: String?, fileName: String?) {
        if (progressDialog == null) {
            progressDialog = AlertDialogBuilder(this).builder().setLayout(R.layout.dialog_progress)
                .setProgressView(getString(R.string.installing), R.id.tv_title, R.id.progress_bar, R.color.save_text_color)
                .create().setOnDismissListener {
                    // Runs on every dismissal, including the one in hideProgress, so closing the
                    // dialog always cancels through the view model.
                    viewModel.cancelDownload()
                    progressDialog = null
                }.show()
        }
    }

    override fun onProgress(progress: Int) {
        // Progress only moves forward: after 40, a report of 30 leaves the bar at 40.
        progressDialog?.takeIf { it.progress < progress }?.progress = progress
    }

    override fun onDownloadFailed() {
        ToastUtils.show(BaseApp.appContext, R.string.skin_install_fail)
    }

    override fun onSkinReady(skin: Skin) {
        // Marking it installed sends later taps on the same item straight to installSkin without a
        // progress dialog.
        skin.isInstalled = true
        SkinManager.setSkin(BaseApp.appContext, skin)
        PrefsUtils.putString(this, "current_skin_name", skin.name)
        adapter.notifyDataSetChanged()
        InputTestActivity.launchFrom(this, "skin_search")
    }

    /**
     * Nothing to do here; the skin is applied in onSkinReady.
     */
    override fun onSkinDownloaded(skin: Skin) {}

    override fun hideProgress() {
        // Dismissing only a showing dialog; clearing the field afterwards lets the next download
        // build a fresh one.
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
    }

    override fun onDestroy() {
        // Both dialogs are closed before the activity goes, so none stays attached to its window.
        hideProgress()
        previewDialog?.dismiss()
        super.onDestroy()
    }
}
