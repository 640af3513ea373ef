/*
 * Supplies per-item insets for a RecyclerView that uses StaggeredGridLayoutManager. Horizontal
 * insets come from each item's span index, and vertical insets from its adapter position and
 * includeEdge. Every secondary constructor ends in the five-argument one, so getItemOffsets only
 * reads fields fixed at construction.
 */
package com.lorrelix.pic.tenor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class GridSpacingItemDecoration : RecyclerView.ItemDecoration {

    private val leftEdge: Int
    private val topEdge: Int
    private val bottomEdge: Int
    private val spacing: Int
    private var includeEdge = false


    /**
     * 实例化一个装饰类,此构造函数适用于StaggeredGridLayoutManager
     *
     * @param leftEdge    距离左边边的距离
     * @param topEdge     前三个位置的上边距
     * @param spacing     列与列之间的距离
     * @param bottomEdge  下边距
     * @param includeEdge 为true时不设上边距，第一个位置也不设下边距
     */
    constructor(
        leftEdge: Int,
        topEdge: Int,
        spacing: Int,
        bottomEdge: Int,
        includeEdge: Boolean = false ) {
        this.leftEdge = leftEdge
        this.topEdge = topEdge
        this.spacing = spacing
        this.includeEdge = includeEdge
        this.bottomEdge = bottomEdge
    }

    /**
     * 实例化一个装饰类
     * @param spacing     列之间的距离
     */
    constructor(spacing: Int) : this(spacing, spacing)

    /**
     * 实例化一个装饰类
     * @param spacing     列之间的距离
     */
    constructor(spacing: Int, includeEdge: Boolean) : this(
        spacing,
        spacing,
        spacing,
        spacing,
        includeEdge
    )


    /**
     * 实例化一个装饰类
     * @param leftEdge    距离左边边的距离
     * @param topEdge     距离顶部的距离
     */
    constructor(leftEdge: Int, topEdge: Int) : this(leftEdge, topEdge, leftEdge, topEdge)


    /**
     * Both casts require StaggeredGridLayoutManager item params; any other layout manager throws
     * ClassCastException here.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Start from zero so only the branches below decide the insets.
        outRect.left = 0
        outRect.top = 0
        outRect.right = 0
        outRect.bottom = 0
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
        val index = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
        // With leftEdge 16 and spacing 10: span 0 gets left 16 and right 5, span 1 gets 5 and 5,
        // and any higher span gets left 5 and right 10.
        when (index) {
            0 -> {
                outRect.left = leftEdge
                outRect.right = spacing / 2
            }
            1 -> {
                outRect.right = spacing / 2
                outRect.left = spacing / 2
            }
            else -> {
                outRect.left = spacing / 2
                outRect.right = spacing
            }
        }
        // Only adapter positions 0–2 receive topEdge, and only when includeEdge is false.
        if (position < 3) {
            if (!includeEdge) {
                outRect.top = topEdge
            }
        }
        // Every item gets bottomEdge except position 0 when includeEdge is true.
        if (!includeEdge || position != 0) {
            outRect.bottom = bottomEdge
        }
    }
}
