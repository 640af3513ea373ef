/*
 * Adds spacing around the items of a two-column StaggeredGridLayoutManager list. The column with
 * span index 0 gets the left margin and half the inner gap, and the other column gets the other
 * half and the right margin. Top and bottom spacing depend on the position and on includeEdge.
 */
package com.lorrelix.pic.tenor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class TenorSpacingDecoration : RecyclerView.ItemDecoration {
    private val spacingLeft: Int
    private val spacingTop: Int
    private val spacing: Int
    private val spacingBottom: Int
    var includeEdge: Boolean = false

    /**
     * Two Int arguments resolve to the left-right/top-bottom constructor, so all four spacings are
     * equal and includeEdge is false.
     */
    constructor(spacing: Int) : this(spacing, spacing)

    constructor(pSpacingTopD: Int, pIncludeEdge: Boolean) : this(pSpacingTopD, pSpacingTopD, pSpacingTopD, pSpacingTopD, pIncludeEdge)

    constructor(pSpacingLeftD: Int, pSpacingTopD: Int, pSpacingRightD: Int, pSpacingBottomD: Int, pIncludeEdge: Boolean = false) {
        spacingLeft = pSpacingLeftD
        spacingTop = pSpacingTopD
        spacing = pSpacingRightD
        spacingBottom = pSpacingBottomD
        includeEdge = pIncludeEdge
    }

    constructor(pSpacingLeftRightD: Int, pSpacingTopBottomD: Int) : this(pSpacingLeftRightD, pSpacingTopBottomD, pSpacingLeftRightD, pSpacingTopBottomD)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.left = 0
        outRect.top = 0
        outRect.right = 0
        outRect.bottom = 0

        // Both casts require StaggeredGridLayoutManager layout params. With spacing 10, column 0
        // gets right 5 and column 1 gets left 5, which makes a gap of 10.
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
        val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        if (lp.spanIndex == 0) {
            outRect.left = spacingLeft
            outRect.right = spacing / 2
        } else {
            outRect.left = spacing / 2
            outRect.right = spacing
        }
        if (position < 2) {
            if (!includeEdge)
                outRect.top = spacingTop
        }

        if (!(includeEdge && position == 0))
            outRect.bottom = spacingBottom
    }

}
