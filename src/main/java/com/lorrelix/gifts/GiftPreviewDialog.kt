/*
 * Shows a skin preview dialog that either pages through the skin's images and .mp4 videos or, when
 * it has none, shows a title over a placeholder picture, with VIP, coins, bottom-link and close
 * actions. Callers pick a constructor and show the dialog; onCreate inflates the layout, wires
 * every button and chooses the pager or placeholder branch. Listeners are read at click time, so
 * they may be set before or after showing. The preview flag skips many analytics calls, and video
 * watch progress is sent at most once, on a pager drag or when the dialog leaves the window.
 */
package com.lorrelix.gifts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import databinding.DialogGiftPreviewBinding
import com.lorrelix.api.model.VipSkinPreview
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.LogUtils
import com.lorrelix.baselibrary.widgets.ViewPagerTransformer
import com.lorrelix.ime.font.FontManager
import com.lorrelix.imagelibrary.ImageLoader
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.video.player.VideoView

class GiftPreviewDialog : androidx.appcompat.app.AppCompatDialog {
    private lateinit var binding: DialogGiftPreviewBinding

    /**
     * Public flag; when true, closing and the VIP and coins buttons send AI-skin VIP events, and
     * the per-skin VIP and coins button events are skipped.
     */
    var vip = false
    /**
     * Set only by the preview constructor; when true, onCreate builds the pager even without
     * images, videos get setDebug(true) and adapter tracking is off.
     */
    private var preview = false
    /**
     * Formatted through coin_format; the preview constructor leaves it at 100.
     */
    private var coins = 100
    private var skinName = ""

    /**
     * Used only in the no-images branch and only when placeholderBitmap is null; the URL and
     * bitmap constructors each fill one of the two.
     */
    private var placeholderUrl: String? = ""
    private var title: String? = ""
    private var placeholderBitmap: Bitmap? = null
    /**
     * Loaded into coverImage only when non-empty.
     */
    private var coverUrl: String? = null
    /**
     * Pager sources in order; an entry containing ".mp4" becomes a video page, any other entry an
     * image page.
     */
    private var imageUrls: List<String>? = null
    private var thumbPath: String? = null

    private var vipListener: OnVipClickListener? = null
    private var coinsListener: OnCoinsClickListener? = null
    private var bottomListener: OnBottomClickListener? = null

    /**
     * Created in setupVideoPager; reportVideoDuration reads its videoStarted flag.
     */
    private var adapter: VipSkinPreviewAdapter? = null
    /**
     * Set once a progress bucket is sent, so the drag listener and onDetachedFromWindow report at
     * most one bucket between them.
     */
    private var videoReported = false

    constructor(
        context: Context,
        placeholderUrl: String?,
        title: String?,
        skinName: String,
        coins: Int,
        theme: Int,
        coverUrl: String?,
        imageUrls: List<String>?,
        thumbPath: String?
    ) : super(context, theme) {

        this.placeholderUrl = placeholderUrl
        this.title = title
        this.skinName = skinName
        this.coins = coins
        this.coverUrl = coverUrl
        this.imageUrls = imageUrls
        this.thumbPath = thumbPath
    }

    constructor(
        context: Context,
        placeholderBitmap: Bitmap?,
        title: String?,
        skinName: String,
        coins: Int,
        theme: Int,
        coverUrl: String?,
        imageUrls: List<String>?,
        thumbPath: String?
    ) : super(context, theme) {

        this.placeholderBitmap = placeholderBitmap
        this.title = title
        this.skinName = skinName
        this.coins = coins
        this.coverUrl = coverUrl
        this.imageUrls = imageUrls
        this.thumbPath = thumbPath
    }

    /**
     * No title, skin name or placeholder is taken; because preview is set, onCreate goes to the
     * pager even when imageUrls is null or empty, which then yields no pages.
     */
    constructor(
        context: Context,
        theme: Int,
        coverUrl: String?,
        imageUrls: List<String>?,
        thumbPath: String
    ) : super(context, theme) {
        this.coverUrl = coverUrl
        this.imageUrls = imageUrls
        this.thumbPath = thumbPath
        preview = true
    }

    interface OnVipClickListener {
        fun onVipClick(skin: String?)
    }

    interface OnCoinsClickListener {
        fun onCoinsClick(skin: String?)
    }

    interface OnBottomClickListener {
        fun onBottomClick()
    }

    fun setBottomListener(listener: OnBottomClickListener) {
        bottomListener = listener
    }

    fun setVipListener(vipListener: OnVipClickListener) {
        this.vipListener = vipListener
    }

    fun setCoinsListener(coinsListener: OnCoinsClickListener) {
        this.coinsListener = coinsListener
    }

    /**
     * Dismisses first, then sends the VIP close event whether or not preview is set.
     */
    private fun closeDialog() {
        dismiss()
        if (vip) {
            GiftAnalytics.trackAiSkinVip("close")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupVideoPager() {
        val videoList: MutableList<VipSkinPreview> = ArrayList()
        var hasVideo = false
        // Without a given thumbnail, the first still image serves as the video thumbnail
        val tPath = if (thumbPath.isNullOrEmpty()) {
            // Example: thumbPath null and imageUrls [a.mp4, b.jpg] give tPath "b.jpg"; if every
            // entry contains .mp4 or .gif, tPath stays the null or empty thumbPath.
            imageUrls?.firstOrNull { !it.contains(".mp4") && !it.contains(".gif") } ?: thumbPath
        } else {
            thumbPath
        }
        for (path in imageUrls.orEmpty()) {
            if (path.contains(".mp4")) {
                hasVideo = true
                val videoPreview = VipSkinPreview(path, tPath)
                videoPreview.setDebug(preview)
                videoList.add(videoPreview)
            } else {
                videoList.add(VipSkinPreview(path, false))
            }
        }
        adapter = VipSkinPreviewAdapter(context, videoList)
        // Preview dialogs keep the adapter's own tracking off, matching the other !preview checks.
        adapter!!.trackingEnabled = !preview
        binding.viewPager.setPageTransformer(false, ViewPagerTransformer(true))
        binding.viewPager.setAdapter(adapter)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(i: Int) {}
            // The swipe event fires on every scroll-state change, idle included, while the video
            // report is tried only on non-idle changes and only when a video page exists.
            override fun onPageScrollStateChanged(i: Int) {
                if (!preview) {
                    GiftAnalytics.trackSkinBannerSwipe()
                }
                if (hasVideo && i != ViewPager.SCROLL_STATE_IDLE) {
                    if (!preview) {
                        reportVideoDuration()
                    }
                }
            }
        })
    }

    // Reports once how far the first page's video was watched
    private fun reportVideoDuration() {
        if (videoReported) {
            return
        }
        // With no video started yet nothing is sent and videoReported stays false, so a later drag
        // or detach can still report; a null adapter skips this check.
        if (adapter != null && !adapter!!.videoStarted) {
            return
        }
        try {
            // Reads the pager's child at index 0, not the selected page; a missing VideoView
            // throws, the catch swallows it and videoReported stays false.
            val vv = binding.viewPager.getChildAt(0)
                .findViewById<VideoView<*>>(R.id.skin_mp4)!!
            val duration = vv.getDuration()
            var videoDuration = ""
            if (duration == 0L) {
                videoDuration = "100"
            }
            val pos = vv.getCurrentPosition()
            // Example: position 3000 of duration 10000 gives 0.3, which falls in "[20,50)".
            val rate = pos * 1.0 / duration
            if (rate < 0.2) {
                videoDuration = "[0,20)"
            } else if (rate < 0.5) {
                videoDuration = "[20,50)"
            } else if (rate >= 0.5 && rate < 0.75) {
                videoDuration = "[50,75)"
            } else if (rate >= 0.75 && rate < 100) {
                videoDuration = "[75,100)"
            }
            // Marked before sending, so the report counts as done even if tracking fails
            // afterward.
            videoReported = true
            GiftAnalytics.trackSkinBannerVideo(videoDuration)
            LogUtils.debug("videoDuration", videoDuration)
        } catch (_: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogGiftPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleText.setTypeface(FontManager.getInstance().getTitleTypeface())
        binding.coinsText.setTypeface(FontManager.getInstance().getTextTypeface())
        binding.subtitleText.setTypeface(FontManager.getInstance().getTextTypeface())
        binding.bottomLink.getPaint().flags = Paint.UNDERLINE_TEXT_FLAG
        binding.bottomLink.setTypeface(FontManager.getInstance().getTitleTypeface())

        if (!preview) {
            GiftAnalytics.trackVipEnter()
        }

        binding.topCloseButton.setOnClickListener { closeDialog() }
        binding.cancelButton.setOnClickListener { closeDialog() }
        binding.closeButton.setOnClickListener { closeDialog() }
        binding.useButton.setOnClickListener {
            if (!preview) {
                GiftAnalytics.trackSkinClose()
            }
            closeDialog()
        }

        // The coin count is formatted with the application context's resources rather than the
        // dialog's context.
        binding.coinsText.text =
            String.format(BaseApp.appContext.resources.getString(R.string.coin_format), coins)
        binding.vipButton.setOnClickListener {
            if (!preview && !vip) {
                GiftAnalytics.trackVipButtonSkin(skinName)
                GiftAnalytics.trackVipPurchaseEnter("Skin_window")
            }
            if (vip) {
                GiftAnalytics.trackAiSkinVip("vip_button")
            }
            if (vipListener != null) {
                vipListener!!.onVipClick(skinName)
            }
        }
        binding.coinsButton.setOnClickListener {
            if (!preview && !vip) {
                GiftAnalytics.trackCoinsButtonClick(skinName)
            }
            if (vip) {
                GiftAnalytics.trackAiSkinVip("coins_button")
            }
            if (coinsListener != null) {
                coinsListener!!.onCoinsClick(skinName)
            }
        }

        binding.bottomLink.setOnClickListener {
            if (!preview) {
                GiftAnalytics.trackTaskFrom("Skin_bottom")
            }
            if (bottomListener != null) {
                bottomListener!!.onBottomClick()
            }
        }

        // Unlike bottomLink, this button sends the task-source event even in preview mode.
        binding.bottomTrackedButton.setOnClickListener {
            GiftAnalytics.trackTaskFrom("Skin_bottom")
            if (bottomListener != null) {
                bottomListener!!.onBottomClick()
            }
        }

        if (!coverUrl.isNullOrEmpty()) {
            ImageLoader.loadImage(
                BaseApp.appContext, coverUrl, 0,
                binding.coverImage
            )
        }
        // Groups as (imageUrls non-null and non-empty) or preview, so preview always takes the
        // pager branch.
        if (imageUrls != null && imageUrls!!.isNotEmpty() || preview) {
            if (!preview) {
                GiftAnalytics.trackSkinBannerEnter()
            }
            setupVideoPager()
        } else {
            binding.viewPager.visibility = View.INVISIBLE
            binding.titleText.visibility = View.VISIBLE
            binding.placeholderImage.visibility = View.VISIBLE
            binding.titleText.text = title
            // A bitmap wins over the URL and is stretched with FIT_XY; the URL load shows
            // shimmer_loading_color as its placeholder.
            if (placeholderBitmap != null) {
                binding.placeholderImage.setImageBitmap(placeholderBitmap)
                binding.placeholderImage.scaleType = ImageView.ScaleType.FIT_XY
            } else {
                ImageLoader.loadImage(
                    BaseApp.appContext, placeholderUrl,
                    R.color.shimmer_loading_color, binding.placeholderImage
                )
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Reports progress first, while the pager pages are still attached, and without checking
        // preview; then every current page's VideoView is released, with pages lacking one skipped
        // through the null check.
        reportVideoDuration()
        try {
            val pageCount = binding.viewPager.childCount
            for (i in 0 until pageCount) {
                val vv =
                    binding.viewPager.getChildAt(i).findViewById<VideoView<*>>(R.id.skin_mp4)
                vv?.release()
            }
        } catch (_: Exception) {
        }
        super.onDetachedFromWindow()
    }
}
