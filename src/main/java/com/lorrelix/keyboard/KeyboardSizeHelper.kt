package com.lorrelix.keyboard

import android.content.Context
import android.content.res.Configuration
import com.lorrelix.baselibrary.R
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.baselibrary.utils.ScreenUtil
import kotlin.math.min

/** Maximum fraction of [KeyboardSizeHelper.computeKeyHeight]'s width argument used for the size. */
private const val maxWidthRatio = 0.5f

/** Fraction of the keyboard width used for the base size. */
private const val marginRatio = 0.05f

/**
 * Keeps the keyboard width, the size dimens and the key text scale used to
 * compute key sizes.
 */
object KeyboardSizeHelper {

    private var keyboardWidth: Int = 0
    /**
     * These are startup values. loadDimens replaces them from the given context's resources.
     */
    private var maxSize = DimenUtils.getDimen(R.dimen.d_22)
    private var minSize = DimenUtils.getDimen(R.dimen.d_14)
    private var gapSize = DimenUtils.getDimen(R.dimen.d_4)

    /**
     * The value is persisted, so the user's scale survives restarts. Landscape never uses it.
     */
    private var textPercent = PrefsUtils.getFloat("DEFAULT_KEY_TEXT_PERCENT", 1.0f)

    /**
     * Computes a size from the keyboard width and [width], clamped to the
     * dimen range and scaled by the text percent.
     */
    fun computeKeyHeight(width: Int, land: Boolean): Int {
        // Example with keyboardWidth 1080, width 200, minSize 28, maxSize 44 and gapSize 8:
        // min(54, 100) = 54 clamps to 44. Portrait gives (44 + 8) * 1.0 = 52; landscape gives 44
        // with no gap. Before setKeyboardWidth the width is 0, so the result falls to minSize.
        return if (land) {
            (clampToRange(min(keyboardWidth * marginRatio, width * maxWidthRatio)) * getTextPercent(true)).toInt()
        } else {
            ((clampToRange(min(keyboardWidth * marginRatio, width * maxWidthRatio)) + gapSize) * getTextPercent(false)).toInt()
        }
    }

    /** Appends debug information describing keyboard dimensions. */
    fun appendDebugInfo(sb: StringBuilder) {
        sb.append(";KeyboardWidth:" + keyboardWidth)
        sb.append(";MAX_SIZE:" + maxSize)
        sb.append(";RealtimeMaxSize:" + DimenUtils.getDimen(R.dimen.d_22))
        sb.append(";TextSizeScale:" + getTextPercent())
    }

    /**
     * Never reassigned here, so landscape sizes always use scale 1.0.
     */
    private var landscapeTextPercent = 1.0f

    private fun clampToRange(value: Float): Float {
        if (value > maxSize) {
            return maxSize.toFloat()
        }
        if (value < minSize) {
            return minSize.toFloat()
        }
        return value
    }

    fun setKeyboardWidth(width: Int) {
        keyboardWidth = width
    }

    /**
     * Loads dimension resources used for computing the keyboard size.
     */
    fun loadDimens(context: Context) {
        maxSize = context.resources.getDimension(R.dimen.d_22)
        minSize = context.resources.getDimension(R.dimen.d_14)
        gapSize = context.resources.getDimension(R.dimen.d_4)
    }

    /** Returns the current keyboard width. */
    fun getKeyboardWidth(): Int = keyboardWidth

    /** Updates the text size percent used by key labels. */
    fun updateTextPercent(per: Float) {
        setTextPercent(per)
    }

    private fun setTextPercent(per: Float) {
        textPercent = per
        PrefsUtils.putFloat("DEFAULT_KEY_TEXT_PERCENT", per)
    }

    fun getTextPercent(land: Boolean = false): Float = if (land) landscapeTextPercent else textPercent

    /**
     * Converts a stored default keyboard size into a text percent and clears
     * the stored size.
     */
    fun applyDefaultKeyboardSize(newConfig: Configuration, context: Context) {
        // Refreshes the dimens for the new configuration even when no stored size needs
        // converting.
        loadDimens(context)
        val defaultSize = PrefsUtils.getInt("DEFAULT_KEYBOARD_SIZE", 0)
        if (defaultSize != 0) {
            var widthPixel = context.resources.displayMetrics.widthPixels
            var heightPixel = context.resources.displayMetrics.heightPixels
            // The fallbacks are display metrics, then the configuration's dp size, then a fixed
            // 720 by 1600 screen in the current orientation.
            if (widthPixel == 0 || heightPixel == 0) {
                widthPixel = ScreenUtil.dpToPx(context, newConfig.screenWidthDp).toInt()
                heightPixel = ScreenUtil.dpToPx(context, newConfig.screenHeightDp).toInt()
            }
            if (widthPixel == 0 || heightPixel == 0) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    widthPixel = 1600
                    heightPixel = 720
                } else {
                    widthPixel = 720
                    heightPixel = 1600
                }
            }
            // Using the shorter side keeps the result independent of orientation.
            val sizeMin = if (heightPixel > widthPixel) widthPixel else heightPixel
            val keyboardHeight = (sizeMin * marginRatio).toInt() + DimenUtils.getDimen(R.dimen.d_4).toInt()
            // Only exact integer matches map to a scale. With a shorter side of 1080 and d_4 of 8,
            // 54 + 8 = 62, so a stored 74 (1.2 * 62 truncated) gives 1.2 and a stored 70 gives
            // 1.0.
            val textPercent = when (defaultSize) {
                (1.2 * keyboardHeight).toInt() -> 1.2f
                (1.1 * keyboardHeight).toInt() -> 1.1f
                (0.9 * keyboardHeight).toInt() -> 0.9f
                (0.8 * keyboardHeight).toInt() -> 0.8f
                else -> 1.0f
            }
            setTextPercent(textPercent)
            // Clearing the stored size makes this conversion run only once.
            PrefsUtils.putInt("DEFAULT_KEYBOARD_SIZE", 0)
        }
    }
}
