/*
 * Adds vertical spacing around RecyclerView items so the list edges get the full spacing and each
 * gap between neighbours is made of two halves.
 */
package com.lorrelix.fragment.emoji.ai

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val itemCount = state.itemCount

        // With spacing 16, the first item gets 16 above and 8 below, middle items 8 and 8, and the
        // last 8 and 16, so each gap is 16. With an odd value such as 15, integer halves make gaps
        // of 14. A lone item matches 0 and gets only 8 below. −1 is RecyclerView.NO_POSITION,
        // which leaves the offsets untouched.
        when (position) {
            -1 -> {
                return
            }

            0 -> {
                outRect.top = spacing
                outRect.bottom = spacing / 2
            }

            itemCount - 1 -> {
                outRect.top = spacing / 2
                outRect.bottom = spacing
            }

            else -> {
                outRect.top = spacing / 2
                outRect.bottom = spacing / 2
            }
        }
    }
}
