/*
 * Sets horizontal gaps for the items of a single-row RecyclerView. When all items plus their gaps
 * are narrower than the parent, the leftover width is split between the outer edges so the row
 * sits centred. Otherwise each item gets a fixed gap on its leading side and the last item also
 * gets one on its trailing side. In right-to-left layouts the sides are mirrored. The measured
 * width and fit flag are cached on the instance and reused across calls until the item count or
 * parent width changes.
 */
package com.lorrelix.customskin.ai.edit

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrelix.util.RtlUtils

/** Item 间距设置 */
class SpacingItemDecoration(
    private val spacing: Int,
    private val itemWidth: Int
) : RecyclerView.ItemDecoration() {

    /**
     * -1 means not yet measured; contentWidth and isFitsInRow are filled on the first offset call
     * and again whenever the item count or parent width changes.
     */
    var contentWidth: Int = -1
    var isFitsInRow: Boolean = false
    /**
     * Together with lastParentWidth, records the inputs the cached contentWidth was computed from.
     */
    private var lastItemCount = -1
    private var lastParentWidth = -1
    /**
     * Read once when the decoration is built.
     */
    val isRtl = RtlUtils.isRtl()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val parentWidth = parent.width
        val itemPosition = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // Computed again whenever the item count or parent width changes. Example:
        // itemWidth 100, 3 items, spacing 10 gives 300 + 4 * 10 = 340.
        if (contentWidth == -1 || itemCount != lastItemCount || parentWidth != lastParentWidth) {
            lastItemCount = itemCount
            lastParentWidth = parentWidth
            contentWidth = itemWidth * itemCount + (itemCount + 1) * spacing
            // With a strict less-than, a row that exactly fills the parent takes the non-centred
            // branch, which gives the same gaps because the leftover would be zero.
            isFitsInRow = contentWidth < parentWidth
        }

        if (isFitsInRow) {
            // Example: parentWidth 400 and contentWidth 340 give addSpacing 60, so the first and
            // last items get 10 + 30 = 40 on their outer edges and the row adds up to 400.
            val addSpacing = parentWidth - contentWidth
            if (isRtl) {
                // In RTL, adapter position 0 is drawn at the right edge, so its share of the
                // leftover goes on outRect.right.
                if (itemPosition == 0) { //最右侧
                    outRect.right = spacing + addSpacing / 2
                } else {
                    outRect.right = spacing
                    if (itemPosition == itemCount - 1) {
                        //最左侧
                        outRect.left = spacing + addSpacing / 2
                    }
                }
            } else {
                if (itemPosition == 0) { //最左侧
                    outRect.left = spacing + addSpacing / 2
                } else {
                    outRect.left = spacing
                    if (itemPosition == itemCount - 1) {
                        //最右侧
                        outRect.right = spacing + addSpacing / 2
                    }
                }
            }
        } else {
            // Example: five items of width 100 in a 400-wide parent do not fit, so each item gets
            // 10 on its leading side and only the last one also gets 10 on its trailing edge.
            if (isRtl) {
                outRect.right = spacing
                if (itemPosition == itemCount - 1) {
                    //最左侧
                    outRect.left = spacing
                }
            } else {
                outRect.left = spacing
                if (itemPosition == itemCount - 1) {
                    //最右侧
                    outRect.right = spacing
                }
            }
        }
    }
}
