/*
 * Spaces the items of a GridLayoutManager list. Adapter position 0 gets no offsets. Columns are
 * counted from position 1, outer edges get full spacing and inner edges half, and the sides are
 * mirrored for RTL.
 */
package com.lorrelix.customskin.ai

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrelix.util.RtlUtils

class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // Other layout managers keep whatever offsets super set.
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val spanCount = layoutManager.spanCount
        val isRtl = RtlUtils.isRtl()
        if (position == 0) {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        } else {
            // Example with spanCount 3 and spacing 20: positions 1, 4 and 7 are column 0 and get
            // 20 left and 10 right in LTR. Column 2 gets 10 and 20, so the gap between neighbours
            // adds up to 20.
            val column = (position - 1) % spanCount

            if (isRtl) {
                // 阿语：右到左，第1列应该在最右侧
                outRect.right = if (column == 0) spacing else spacing / 2
                outRect.left = if (column == spanCount - 1) spacing else spacing / 2
            }else{

                outRect.left = if (column == 0) spacing else spacing / 2
                outRect.right = if (column == spanCount - 1) spacing else spacing / 2
            }
            // Each row gets full top and bottom spacing, so neighbouring rows end up 2 × spacing
            // apart.
            outRect.top = spacing

            outRect.bottom = spacing
        }
    }
}
