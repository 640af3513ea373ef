/*
 * Gives each string a span of 1, 2 or 4 in a four-span grid row, based on its drawn text width
 * measured against a quarter of the screen width. It then rewrites some earlier widths so that
 * rows are filled instead of leaving gaps. Widths are computed at construction and again on
 * refreshSpans, and getSpanSize only reads the stored list.
 */
package com.lorrelix.pic.expression.face

import android.graphics.Paint
import androidx.recyclerview.widget.GridLayoutManager
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.ScreenUtil
import com.lorrelix.softkeyboard.sa.R

class FaceSpanSizeLookup(dataList: List<String>) : GridLayoutManager.SpanSizeLookup() {
    val items  = dataList
    /**
     * Declared before spans because property initializers run in declaration order, and
     * computeSpans measures with this paint.
     */
    private val paint = Paint().apply {
        textSize = DimenUtils.getDimension(R.dimen.item_face_text)
    }
    private var spans: MutableList<Int> = computeSpans()
    private val spanCache = mutableMapOf<Int, Int>()

    private fun measureSpan(s: String): Int {
        val width = paint.measureText(s)
        val widthPx = ScreenUtil.getScreenWidth(BaseApp.mContext)
        // On a 1080 px wide screen a quarter is 270 px, so text 200 px wide gets 1, 400 px gets 2
        // and 600 px gets 4.
        val widthItem = widthPx * 0.25f
        return when {
            (width <= widthItem) -> 1
            (width <= widthItem * 2) -> 2
            else -> 4
        }
    }

    // Adjusts the measured spans so that the items fill rows of 4 spans.
    private fun computeSpans(): MutableList<Int> {
        val spans = items.map {
            measureSpan(it)
        }.toMutableList()
        // currSpan is the room left in the current row: 3 means one 1-span item so far, 2 means
        // two 1s or one 2, and 1 means three 1s. A 4-span item drops it to 0, and the check at the
        // end of the loop resets it.
        var currSpan = 4
        for (index in spans.indices) {
            val span = spans[index]
            when (currSpan) {
                4 -> {
                    // A last item that starts a row takes all four spans.
                    if (spans.getOrNull(index + 1) == null) {
                        spans[index] = currSpan
                    } else {
                        currSpan -= span
                    }
                }
                // After one 1: a following 4 makes the 1 fill its own row, a following 2 widens
                // the 1 to 2 so they share the row, and a final 1 pairs with it as 2 and 2.
                3 -> {
                    when (span) {
                        4 -> {
                            spans[index - 1] = 4
                            currSpan = 4
                        }
                        2 -> {
                            spans[index - 1] = 2
                            currSpan = 4
                        }
                        else -> {
                            if (spans.getOrNull(index + 1) == null) {
                                spans[index - 1] = 2
                                spans[index] = 2
                            } else {
                                currSpan = 2
                            }
                        }
                    }
                }
                // Trace [1,1,4]: the two 1s leave currSpan at 2 and the 4 cannot fit, so the 1s
                // become 2 and 2 and the 4 gets its own row, giving [2,2,4].
                2 -> {
                    when (span) {
                        4 -> {
                            if (spans.getOrNull(index - 1) == 1) {
                                spans[index - 1] = 2
                                spans[index - 2] = 2
                            } else {
                                spans[index - 1] = 4
                            }
                            currSpan = 4
                        }
                        2 -> {
                            val nextSpan = spans.getOrNull(index + 1)
                            if (spans.getOrNull(index - 1) == 1) {
                                spans[index - 1] = 2
                                spans[index - 2] = 2
                                if (nextSpan == null) {
                                    spans[index] = 4
                                } else {
                                    currSpan = 2
                                }
                            } else {
                                currSpan = 4
                            }
                        }
                        // A 1 after a lone 2 is widened to close the row. After two 1s it
                        // continues the row, except as the last item, where [1,1,1] becomes
                        // [2,2,4].
                        1 -> {
                            if (spans.getOrNull(index + 1) == null) {
                                if (spans.getOrNull(index - 1) == 1) {
                                    spans[index - 1] = 2
                                    spans[index - 2] = 2
                                    spans[index] = 4
                                } else {
                                    spans[index - 1] = 4
                                    spans[index] = 4
                                }
                            } else {
                                if (spans.getOrNull(index - 1) != 1) {
                                    spans[index] = 2
                                    currSpan = 4
                                } else {
                                    currSpan -= span
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Three 1s come before this item: a 4 turns them into 2, 2 and 4, a 2 turns
                    // them into 2, 2 and 2 so the third pairs with it, and a fourth 1 fills the
                    // row.
                    when (span) {
                        4 -> {
                            spans[index - 3] = 2
                            spans[index - 2] = 2
                            spans[index - 1] = 4
                            currSpan = 4
                        }
                        2 -> {
                            spans[index - 3] = 2
                            spans[index - 2] = 2
                            spans[index - 1] = 2
                            currSpan = 4
                        }
                        1 -> {
                            currSpan -= span
                        }
                    }
                }
            }
            if (currSpan == 0)
                currSpan = 4
        }
        return spans
    }

    fun refreshSpans() {
        spans = computeSpans()
    }

    override fun getSpanSize(position: Int): Int {
        // Positions past items, such as extra adapter rows, get span 1.
        if (position >= items.size) return 1
        return spans[position]
    }
}
