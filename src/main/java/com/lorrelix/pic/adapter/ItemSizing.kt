package com.lorrelix.pic.adapter

import android.view.View
import com.lorrelix.baselibrary.R
import com.lorrelix.baselibrary.utils.DimenUtils

private val MAX_SIZE_DP = DimenUtils.getDimenPixels(R.dimen.d_80)
private val MIN_SIZE_DP = DimenUtils.getDimenPixels(com.lorrelix.softkeyboard.sa.R.dimen.d_50)

// Item height is a fifth of the given size, clamped between the min and max dimensions
fun applyItemSize(view: View, size: Int) {
    // A zero or negative size leaves the view untouched.
    if (size <= 0) return
    var s = size / 5.0f
    if (s > MAX_SIZE_DP) s = MAX_SIZE_DP.toFloat()
    if (s < MIN_SIZE_DP) s = MIN_SIZE_DP.toFloat()
    // Padding is a twelfth of the clamped height, e.g. a height of 60 gives padding 5.
    val padding = s / 12.0f
    val p = padding.toInt()
    view.setPadding(p, p, p, p)
    val lp = view.layoutParams
    lp.height = s.toInt()
}
