/*
 * Computes the soft keyboard height for the current orientation, with portrait and landscape
 * heights cached in memory and in preferences. calculateHeight first picks a raw height: the
 * floating-mode height, 30% of the screen height in compact portrait, a cached height, or a
 * default that it computes and stores. It then clamps that height to a range built from the screen
 * height minus the candidate bar. The setters update memory and preferences together, so the two
 * stay in step.
 */
@file:JvmName("KeyboardHeight")

package com.lorrelix.util

import android.content.Context
import android.content.res.Configuration
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper
import com.lorrelix.softkeyboard.sa.R

/**
 * Both values are read from preferences once, at class load; 0 means no height has been stored
 * yet.
 */
private var portraitHeight: Int = PrefsUtils.getInt("CURRENT_KEYBOARD_HEIGHT_V1", 0)
private var landscapeHeight: Int = PrefsUtils.getInt("CURRENT_KEYBOARD_HEIGHT_V1_HOR", 0)

/**
 * Returns the keyboard height clamped to the allowed range for the current orientation.
 * Missing cached heights are computed from the screen size and stored.
 */
fun calculateHeight(context: Context, compact: Boolean): Int {
    val metrics = context.resources.displayMetrics
    val screenWidth = metrics.widthPixels
    val screenHeight = metrics.heightPixels
    val orientation = context.resources.configuration.orientation
    val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
    val currentHeight = if (isLandscape) {
        if (FloatingKeyboardHelper.isFloatingMode()) {
            FloatingKeyboardHelper.getFloatingHeightLandscape()
        } else {
            // On the first landscape call with nothing cached, the height becomes half the screen
            // height and is stored.
            if (landscapeHeight != 0) landscapeHeight
            else (0.5 * screenHeight).toInt().also { setLandscapeHeight(it) }
        }

    } else if (FloatingKeyboardHelper.isFloatingMode()) {
        FloatingKeyboardHelper.getFloatingHeightPortrait()
    } else {
        // The compact height is computed on every call and is never stored.
        if (compact) {
            (0.3 * screenHeight).toInt()
        } else {
            if (portraitHeight > 0) portraitHeight
            else (DpUtils.getKeyboardHeightRatio(context) * screenHeight).toInt().also {
                setPortraitHeight(it)
                // The first portrait computation also sets the landscape height to half the
                // portrait screen width.
                setLandscapeHeight((0.5 * screenWidth).toInt())
            }
        }
    }
    val screenHeightPixel = DpUtils.getScreenHeight(context)
    // The candidate bar height plus the d_6 spacing is subtracted from both bounds.
    val picHeight = DimenUtils.getDimension(R.dimen.candidate_height).toInt() + DimenUtils.getDimension(R.dimen.d_6).toInt()
    // Any orientation other than portrait uses the landscape limits
    return if (orientation != Configuration.ORIENTATION_PORTRAIT) {
        // With screenHeightPixel 1000 and picHeight 50, the range is 510 to 640. The minimum is
        // applied last, so it wins if the bounds ever cross.
        val minLHeight = (screenHeightPixel * 0.55).toInt() - picHeight + 10
        val maxLHeight = (screenHeightPixel * 0.7).toInt() - picHeight - 10
        (if (currentHeight > maxLHeight) {
            maxLHeight
        } else {
            currentHeight
        }).let {
            if (it < minLHeight) {
                minLHeight
            } else {
                it
            }
        }
    } else {
        // With ratio 0.4, screenHeightPixel 2000 and picHeight 100, the range is 710 to 1250.
        val minPHeight = (screenHeightPixel * DpUtils.getKeyboardHeightRatio(context)).toInt() - picHeight + 10
        val maxPHeight = (screenHeightPixel * DpUtils.getKeyboardHeightRatio(context) * 1.7).toInt() - picHeight - 10
        return (if (currentHeight > maxPHeight) {
            maxPHeight
        } else {
            currentHeight
        }).let {
            if (it < minPHeight) {
                minPHeight
            } else {
                it
            }
        }
    }
}

fun getPortraitHeight(): Int {
    return portraitHeight
}

fun getLandscapeHeight(): Int {
    return landscapeHeight
}

fun setPortraitHeight(keyboardHeight: Int) {
    portraitHeight = keyboardHeight
    PrefsUtils.putInt("CURRENT_KEYBOARD_HEIGHT_V1", keyboardHeight)
}

fun setLandscapeHeight(keyboardHeight: Int) {
    landscapeHeight = keyboardHeight
    PrefsUtils.putInt("CURRENT_KEYBOARD_HEIGHT_V1_HOR", keyboardHeight)
}
