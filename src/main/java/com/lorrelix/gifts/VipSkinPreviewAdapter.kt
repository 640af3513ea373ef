/*
 * A ViewPager adapter with one page per VipSkinPreview. MP4 previews get a video player with a
 * cover image and a play overlay, and other previews get a rounded image. Tapping either overlay
 * pauses the clip or restarts it. A restart sets videoStarted and, when trackingEnabled is true,
 * reports the play event. PlayerStateListener hides the overlays while the clip plays and shows
 * them again when it completes. destroyItem releases the page's player. getItemPosition returns
 * POSITION_NONE, so every page is rebuilt on notifyDataSetChanged.
 */
package com.lorrelix.gifts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.lorrelix.api.model.VipSkinPreview
import com.lorrelix.imagelibrary.ImageLoader
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.video.player.VideoView

class VipSkinPreviewAdapter(
    private val context: Context,
    private val previews: List<VipSkinPreview>
): PagerAdapter() {

    /**
     * This turns true the first time any page starts a video and is never reset inside the
     * adapter.
     */
    var videoStarted: Boolean = false
        private set

    var trackingEnabled: Boolean = false

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.vip_skin_preview_item, container, false)
        val preview = previews[position]
        val videoView: VideoView<*> = view.findViewById(R.id.skin_mp4)!!
        val imageView: ImageView = view.findViewById(R.id.skin_image)!!
        val playImage: ImageView = view.findViewById(R.id.pause_image)!!
        val previewImage: ImageView = view.findViewById(R.id.video_preview)!!
        val videoFrame: FrameLayout = view.findViewById(R.id.video_frame)!!
        val indicatorView: TextView = view.findViewById(R.id.indicator)!!
        // The indicator is 1-based, so position 0 of three previews shows "1/3".
        indicatorView.text = "${position + 1}/${previews.size}"

        if (preview.isMp4){
            videoFrame.clipToOutline = true
            videoView.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
            playImage.visibility = View.VISIBLE
            previewImage.visibility = View.VISIBLE
            // The player is released before the URL is set, so a reused view starts unprepared,
            // and playback waits for a tap.
            videoView.release()
            videoView.setUrl(preview.url)
            // With looping off, a finished clip reaches the completed state, which lets the
            // listener bring the overlays back.
            videoView.setLooping(false)
            // The cover uses imageUrl, while url is the video source; for image pages url is the
            // picture itself.
            ImageLoader.loadRoundImage(context, preview.imageUrl, R.color.shimmer_loading_color, context.resources.getDimensionPixelSize(com.lorrelix.baselibrary.R.dimen.d_8), previewImage)
            previewImage.setOnClickListener {
                // Pausing restores both overlays here because the listener only reacts to the
                // playing and completed states.
                if (videoView.isPlaying) {
                    videoView.pause()
                    playImage.visibility = View.VISIBLE
                    previewImage.visibility = View.VISIBLE
                } else {
                    // The play-video event is reported only while trackingEnabled is true.
                    if (trackingEnabled) {
                        GiftAnalytics.trackSkinBannerPlayVideo()
                    }
                    videoStarted = true
                    // Each play tap releases and starts the player again instead of resuming from
                    // the paused point.
                    videoView.release()
                    videoView.start()
                    // Each start adds another listener; all of them set the same two overlays to
                    // the same values.
                    videoView.addOnStateChangeListener(PlayerStateListener(
                        playImage, previewImage))
                }
            }
            // This repeats the cover's toggle, so tapping either overlay behaves the same.
            playImage.setOnClickListener {
                if (videoView.isPlaying) {
                    videoView.pause()
                    playImage.visibility = View.VISIBLE
                    previewImage.visibility = View.VISIBLE
                } else {
                    if (trackingEnabled) {
                        GiftAnalytics.trackSkinBannerPlayVideo()
                    }
                    videoStarted = true
                    videoView.release()
                    videoView.start()
                    videoView.addOnStateChangeListener(PlayerStateListener(
                        playImage, previewImage))
                }
            }
        } else {
            // For image pages only the video and image views change visibility; the play and cover
            // overlays keep their layout values.
            videoView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            ImageLoader.loadRoundImage(context, preview.url, R.color.shimmer_loading_color, context.resources.getDimensionPixelSize(com.lorrelix.baselibrary.R.dimen.d_8), imageView)
        }
        // The page is added before it is returned, and the returned view is the key that
        // isViewFromObject compares by equality.
        container.addView(view)
        return view
    }

    override fun getCount(): Int {
        return previews.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The is-check skips the release when the page has no player view, so destroyItem still
        // removes it.
        val videoView = (`object` as View).findViewById<VideoView<*>>(R.id.skin_mp4)
        if (videoView is VideoView<*>){
            videoView.release()
        }
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Holds the two overlays of one page and toggles them from player state callbacks.
     */
    class PlayerStateListener(private val playImage: ImageView, private val previewImage: ImageView) : VideoView.OnStateChangeListener {
        override fun onPlayStateChanged(playState: Int) {
            // Other states leave both overlays as they are.
            when (playState) {
                VideoView.STATE_PLAYING -> {
                    playImage.visibility = View.GONE
                    previewImage.visibility = View.GONE
                }
                VideoView.STATE_PLAYBACK_COMPLETED -> {
                    playImage.visibility = View.VISIBLE
                    previewImage.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Player-level state changes are ignored; only play state drives the overlays.
         */
        override fun onPlayerStateChanged(playerState: Int) {}
    }
}
