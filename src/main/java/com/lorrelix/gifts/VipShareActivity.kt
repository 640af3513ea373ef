/*
 * Shows a share screen that offers a coin reward, lays out up to six share channels, and sends a
 * share text to the channel the user taps. onCreate inflates the binding, then setupViews reads
 * the stored channel list and the launch extras and binds the slots, and loadShareLink puts either
 * a cached link or the store link into the link text view. A tap on a channel claims the task
 * through TaskPresenter2, logs it, and builds the text from that channel's stored ShareDetailBean
 * entry. The text then goes out as a text/plain ACTION_SEND to an installed app or to the system
 * share, after which the activity finishes.
 */
package com.lorrelix.gifts

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import app.databinding.ActivityVipShareBinding
import com.lorrelix.api.model.FinishTaskEvent
import com.lorrelix.api.model.TaskConfig
import com.lorrelix.api.model.TaskListBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.AppUtils
import com.lorrelix.baselibrary.utils.ClipboardUtils
import com.lorrelix.baselibrary.utils.EventRegistry
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.ime.font.FontManager
import com.lorrelix.softkeyboard.sa.R
import org.greenrobot.eventbus.EventBus

class VipShareActivity : BaseActivity(), TaskContract.TaskView, View.OnClickListener {
    private lateinit var binding: ActivityVipShareBinding
    /**
     * This activity is passed to the presenter as its TaskContract.TaskView, and claimTask is
     * called on it for every channel tap.
     */
    private val statsHelper = TaskPresenter2(this)
    /**
     * Overwritten from EXTRA_VIP_COIN in setupViews and shown only in the coin label.
     */
    private var vipCoin = 300
    private var leftTime = 0
    /**
     * The task name claimed on each channel tap, replaced by EXTRA_TASK_NAME when the launch
     * intent carries it.
     */
    private var taskName = "share"
    
    // Package names tried in order for each share channel
    private val whatsappPackages = mutableListOf("com.whatsapp", "com.obwhatsapp", "com.whatsapp.w4b",
        "com.WhatsApp2Plus", "com.ob3whatsapp", "com.ob2whatsapp", "com.ob4whatsapp", "com.gbwhatsapp", "com.mbwhatsapp")
    /**
     * Tried in list order, so an installed Facebook app wins over an installed Lite app.
     */
    private val facebookPackages = mutableListOf("com.facebook.katana", "com.facebook.lite")
    private val tiktokPackages = mutableListOf("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.go")
    
    // Default share channel list, may be replaced by the configured one
    private val shareTargets = mutableListOf("whatsapp", "snapchat", "messenger", "instagram", "facebook", "system")
    // Views showing the share channels
    private lateinit var shareItem: List<TextView>
    
    /**
     * Keys for the extras that a caller puts on the intent that starts this activity.
     */
    companion object {
        const val EXTRA_VIP_COIN = "extra_share_vip_coin"
        const val EXTRA_TASK_NAME = "extra_share_task_name"
        const val EXTRA_LEFT_TIME = "extra_share_left_time"
    }

    /**
     * Builds a text/plain send intent with no target package, so the platform picks or asks for
     * the handler. The text is the stored SUBS_SHARE_CONTENT, or the invite title when none is
     * stored, then a newline and the url: "Try it" with url X gives "Try it\nX". This method does
     * not finish the activity, so callers do that themselves.
     */
    private fun shareText(url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        
        // Get dynamic copywriting, if empty then use default style
        val dynamicContent = PrefsUtils.getString(BaseApp.context, "SUBS_SHARE_CONTENT", "")
        val shareContent = if (dynamicContent.isNullOrEmpty()) {
            "${resources.getString(R.string.invite_share_title)}\n$url"
        } else {
            "$dynamicContent\n$url"
        }
        
        intent.putExtra(Intent.EXTRA_TEXT, shareContent)
        startActivity(intent)
    }
    
    /**
     * Load shared link
     */
    private fun loadShareLink() {
        // Check if share link exceeds configured time interval
        val currentTime = System.currentTimeMillis()
        // A missing timestamp reads as 0, so the elapsed time is huge and the default link is
        // shown.
        val lastRequestTime = PrefsUtils.getLong(BaseApp.context, "task_share_last_request", 0L)
        // Milliseconds are converted to seconds to match the configured interval. The default of
        // 172800 seconds is 48 hours, so a request stored 100 seconds ago gives 100 and stays in
        // the cache period.
        val shareInterval = (currentTime - lastRequestTime) / 1000
        val configInterval = PrefsUtils.getInt(BaseApp.context, "task_config_share_interval", 172800)
        
        // The test is strictly greater than, so an elapsed time equal to the interval still counts
        // as cached.
        if (shareInterval > configInterval) {
            // Load default share link
            showDefaultLink()
        } else {
            // Still in cache period, use cached share link
            val cachedLink = PrefsUtils.getString(BaseApp.context, "task_share_link_url", "")
            if (!cachedLink.isNullOrEmpty()) {
                binding.vipShareLinkText.text = cachedLink
            } else {
                // If no cache, use default link
                showDefaultLink()
            }
        }
    }
    /**
     * Marker values compared against a channel's stored entry in resolveShareText.
     */
    val shareLink = "share_link"
    val playLink = "play_link"
    /**
     * Returns the link currently shown in vipShareLinkText, except when the channel's stored entry
     * equals playLink, which gives the fixed store URL. This needs the binding inflated and
     * loadShareLink already run, since the text view is read at tap time.
     */
    private fun resolveShareText(type: String):String{
        val shareDetail = PrefsUtils.getObject("task_config_share_detail",TaskConfig.ShareDetailBean::class.java)
        if (shareDetail == null)return binding.vipShareLinkText.text.toString()
        // An unknown type maps to an empty entry and so to the shown link.
        var content = when(type){
            "facebook" -> shareDetail.facebook
            "whatsapp" -> shareDetail.whatsapp
            "messenger" -> shareDetail.messenger
            "snapchat" -> shareDetail.snapchat
            "instagram" -> shareDetail.instagram
            "tiktok" -> shareDetail.tiktok
            "telegram" -> shareDetail.telegram
            "system" -> shareDetail.system
            else -> ""
        }
        if (content.isNullOrEmpty()) return binding.vipShareLinkText.text.toString()
        // Any stored value other than the two markers also falls back to the shown link.
        return when(content){
            shareLink -> binding.vipShareLinkText.text.toString()
            playLink -> "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa"
            else -> binding.vipShareLinkText.text.toString()
        }
    }
    
    /**
     * Handle click logic for each share channel item
     */
    private fun onShareItemClicked(position: Int) {
        // The claim is made before sharing and does not depend on whether the share succeeds.
        statsHelper.claimTask(taskName)
        // The position is the slot index, which matches shareTargets because setupViews binds the
        // slots by the same index.
        GiftAnalytics.trackTaskShare(shareTargets[position])
        
        // A configured name with no branch here only claims the task and logs it; the activity
        // stays open.
        when (shareTargets[position]) {
            "whatsapp" -> shareToFirstInstalled(whatsappPackages, resolveShareText("whatsapp") , "com.whatsapp")
            "snapchat" -> shareToPackage("com.snapchat.android", resolveShareText("snapchat"))
            "messenger" -> shareToPackage("com.facebook.orca", resolveShareText("messenger"))
            "instagram" -> shareToPackage("com.instagram.android", resolveShareText("instagram"))
            "facebook" -> shareToFirstInstalled(facebookPackages,  resolveShareText("facebook"), "com.facebook.katana")
            "telegram" -> shareToPackage("org.telegram.messenger", resolveShareText("telegram"))
            "tiktok" -> shareToFirstInstalled(tiktokPackages,resolveShareText("tiktok"), "com.zhiliaoapp.musically")
            "system" -> {
                // This branch finishes here because shareText does not finish the activity.
                shareText(resolveShareText("system"))
                finish()
            }
        }
    }
    
    private fun setupViews() {
        // Get dynamic sharing channel list
        val dynamicShareList = PrefsUtils.getString(BaseApp.context, "task_config_share_list", "")
        // The stored list is split on commas without trimming. "whatsapp,tiktok" gives two slots,
        // but " tiktok" with a space matches no channel branch.
        if (!dynamicShareList.isNullOrEmpty()) {
            val dynamicItems = dynamicShareList.split(",")
            shareTargets.clear() // 清除默认列表
            shareTargets.addAll(dynamicItems) // 使用动态列表
        }
        
        // Initialize data source
        shareItem = mutableListOf(binding.shareItem1, binding.shareItem2, binding.shareItem3, binding.shareItem4, binding.shareItem5, binding.shareItem6)

        val intent = intent
        // Both numeric extras default to 300 when absent.
        vipCoin = intent.getIntExtra(EXTRA_VIP_COIN, 300)
        leftTime = intent.getIntExtra(EXTRA_LEFT_TIME, 300)
        taskName = intent.getStringExtra(EXTRA_TASK_NAME) ?: "share"

        binding.vipShareTitle.typeface = FontManager.getInstance().getTextTypeface();
        binding.vipShareSubtitle.typeface = FontManager.getInstance().getTextTypeface();
        binding.vipShareTip.typeface = FontManager.getInstance().getTextTypeface();

        binding.vipShareLinkButton.typeface = FontManager.getInstance().getTextTypeface();
        binding.vipShareLinkText.typeface = FontManager.getInstance().getTextTypeface();
        // A vipCoin of 500 shows as "x500".
        binding.vipShareCoinCount.text = "x$vipCoin";


        // Every listener is this activity, and onClick dispatches on the view id.
        binding.vipShareClose.setOnClickListener(this)
        binding.vipShareLinkButton.setOnClickListener(this)
        binding.vipShareLinkText.setOnClickListener(this)
        binding.shareItem1.setOnClickListener(this)
        binding.shareItem2.setOnClickListener(this)
        binding.shareItem3.setOnClickListener(this)
        binding.shareItem4.setOnClickListener(this)
        binding.shareItem5.setOnClickListener(this)
        binding.shareItem6.setOnClickListener(this)
        
        // Bind control data based on shareTargets
        for (i in shareTargets.indices) {
            // A type that bindShareItem does not know leaves the slot with the layout's own text
            // and icon.
            bindShareItem(shareItem[i], shareTargets[i])
        }
        
        // Hide unused controls
        val totalItems = shareTargets.size
        if (totalItems < 6) {
            // Unused slots are walked from the last one down to the first unused index. With 4
            // targets, slots 5 and 4 are hidden. With 2 targets, slots 5 to 3 are hidden and slot
            // 2 is blanked with a transparent icon so the first row keeps its spacing.
            for (i in 5 downTo totalItems) {
                // The first three slots stay as blank placeholders, later ones are removed
                if (i > 2) {
                    shareItem[i].visibility = View.GONE
                } else {
                    shareItem[i].text = ""
                    shareItem[i].setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_transparent), null, null)
                }
                shareItem[i].isClickable = false
            }
        }
    }

    /**
     * Same store URL that resolveShareText returns for the playLink marker.
     */
    private fun showDefaultLink() {
        binding.vipShareLinkText.text = "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa"
    }
    
    /**
     * Share to specified package
     */
    private fun shareToPackage(packageName: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        
        val dynamicContent = PrefsUtils.getString(BaseApp.context, "SUBS_SHARE_CONTENT", "")
        val shareContent = if (dynamicContent.isNullOrEmpty()) {
            "${resources.getString(R.string.invite_share_title)}\n$url"
        } else {
            "$dynamicContent\n$url"
        }
        
        intent.putExtra(Intent.EXTRA_TEXT, shareContent)
        intent.setPackage(packageName)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            // When target App is not installed, fallback to launch system sharing
            shareText(url)
        }
        // Finishes in both branches, so the screen closes after any package share.
        finish()
    }
    
    /**
     * Share to the first installed app of the given package list
     */
    private fun shareToFirstInstalled(packages: List<String>, url: String, fallbackPackage: String) {
        // The first installed package in list order is used, and the rest are skipped.
        for (pkg in packages) {
            if (AppUtils.isAppInstalled(BaseApp.context, pkg)) {
                shareToPackage(pkg, url)
                return
            }
        }
        // If none of the apps is installed, use the fallback package
        shareToPackage(fallbackPackage, url)
    }
    
    /**
     * Configure icon and text for each share channel item
     */
    private fun bindShareItem(textView: TextView, type: String) {
        // Unknown types leave the view unchanged. The system channel gets an icon but no label.
        when (type) {
            "whatsapp" -> {
                textView.text = getString(R.string.vip_share_whatsapp)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_whatsapp), null, null)
            }
            "snapchat" -> {
                textView.text = getString(R.string.vip_share_snapchat)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_snapchat), null, null)
            }
            "messenger" -> {
                textView.text = getString(R.string.vip_share_messenger)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_messenger), null, null)
            }
            "instagram" -> {
                textView.text = getString(R.string.vip_share_instagram)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_instagram), null, null)
            }
            "facebook" -> {
                textView.text = getString(R.string.vip_share_facebook)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_facebook), null, null)
            }
            "telegram" -> {
                textView.text = getString(R.string.vip_share_telegram)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_telegram), null, null)
            }
            "tiktok" -> {
                textView.text = getString(R.string.vip_share_tiktok)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_tiktok), null, null)
            }
            "system" -> {
                textView.text = ""
                textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.vip_share_system), null, null)
            }
        }
    }

    override fun onTaskCompleted(bean: TaskListBean.DataBean.TasksBean) {
        // Forwards the completed task to EventBus subscribers as a FinishTaskEvent.
        EventBus.getDefault().post(FinishTaskEvent(bean))
    }

    override fun showToast(msg: String) {
        ToastUtils.show(BaseApp.context, msg)
    }

    override fun unregisterEvents() {
        EventRegistry.getInstance().unregister()
    }

    override fun registerEvents() {
        // Registers this activity with the EventRegistry singleton. unregisterEvents removes that
        // registration again.
        EventRegistry.getInstance().register(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.vip_share_close -> finish()
            R.id.vip_share_link_text, R.id.vip_share_link_button -> {
                GiftAnalytics.trackTaskShareCopyLink()
                // Copies whatever link is currently shown, with an empty clip label.
                ClipboardUtils.copy(BaseApp.context, "", binding.vipShareLinkText.text.toString())
            }
            // Slot n maps to index n-1 of shareTargets.
            R.id.share_item1 -> onShareItemClicked(0)
            R.id.share_item2 -> onShareItemClicked(1)
            R.id.share_item3 -> onShareItemClicked(2)
            R.id.share_item4 -> onShareItemClicked(3)
            R.id.share_item5 -> onShareItemClicked(4)
            R.id.share_item6 -> onShareItemClicked(5)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setupViews and loadShareLink, because both write to its
        // views.
        binding = ActivityVipShareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        // Runs after setupViews, so the link text is set before any channel tap reads it.
        loadShareLink()
    }
}
