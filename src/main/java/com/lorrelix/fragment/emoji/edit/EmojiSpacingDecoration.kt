/*
 * Gives each emoji cell in a row its horizontal spacing. When all cells and gaps fit inside the
 * parent, the leftover width is split between the two outer ends so the row sits centred.
 * Otherwise each cell gets a leading gap and the last cell also gets a trailing one. The fit test
 * is cached and recomputed only when the item count or parent width changes, and the sides are
 * mirrored for right-to-left layouts.
 */
package com.lorrelix.fragment.emoji.edit

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrelix.util.RtlUtils

class EmojiSpacingDecoration(private val gap: Int, private val itemWidth: Int) :
    RecyclerView.ItemDecoration() {

    val isRtl: Boolean = RtlUtils.isRtl()
    var totalWidth = -1
    var isFitsWidth: Boolean = false
    private var lastItemCount = -1
    private var lastParentWidth = -1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val parentWidth = parent.width
        val itemPosition = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0

        // This is computed on the first call and again whenever the item count or parent
        // width changes.
        if (totalWidth == -1 || itemCount != lastItemCount || parentWidth != lastParentWidth) {
            lastItemCount = itemCount
            lastParentWidth = parentWidth
            // One gap between each pair of cells plus one at each end: itemWidth 100, gap 10 and 4
            // items give 4*100 + 5*10 = 450.
            totalWidth = itemWidth * itemCount + (itemCount + 1) * gap
            // A row exactly as wide as the parent counts as not fitting and takes the plain-gap
            // branch.
            isFitsWidth = totalWidth < parentWidth
        }

        if (isFitsWidth) {
            if (isRtl) {
                // With totalWidth 450 in a 600-wide parent, extraSpace is 150, so the outer side
                // of the first and last cells gets 10 + 75 = 85.
                val extraSpace = parentWidth - totalWidth
                when (itemPosition) {
                    0 -> outRect.right = gap + extraSpace / 2
                    else -> {
                        outRect.right = gap
                        if (itemPosition == itemCount - 1) outRect.left =
                            gap + extraSpace / 2
                    }
                }
            } else {
                val extraSpace = parentWidth - totalWidth
                when (itemPosition) {
                    0 -> outRect.left = gap + extraSpace / 2
                    else -> {
                        outRect.left = gap
                        if (itemPosition == itemCount - 1) outRect.right =
                            gap + extraSpace / 2
                    }
                }
            }
        } else {
            // In right-to-left layouts the first item sits at the right edge, so the leading gaps
            // go on outRect.right.
            if (isRtl) {
                outRect.right = gap
                if (itemPosition == itemCount - 1) outRect.left = gap
            } else {
                outRect.left = gap
                if (itemPosition == itemCount - 1) outRect.right = gap
            }
        }

    }
}
