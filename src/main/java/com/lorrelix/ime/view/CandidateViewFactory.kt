package com.lorrelix.ime.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorrelix.util.DpUtils

/**
 * Factory for creating candidate views.
 */
object CandidateViewFactory {
    /**
     * Creates a candidate text view.
     */
    fun createCandidateView(context: Context): View {
        val countTv = CandidateText(context)
        // Fills the parent width. The height is a fixed 60 dp truncated to whole pixels, e.g. 120
        // px at density 2.
        countTv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dp2px(context, 60).toInt())
        return countTv
    }
}
