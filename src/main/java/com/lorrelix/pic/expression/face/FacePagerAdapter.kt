/*
 * Shows a fixed list of ready-made views as ViewPager pages, using each view itself as its page
 * key: instantiateItem adds it to the container, isViewFromObject matches keys by identity and
 * destroyItem removes it again.
 */
package com.lorrelix.pic.expression.face

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class FacePagerAdapter(val views: List<View>) : PagerAdapter() {
    override fun isViewFromObject(view: View, item: Any): Boolean {
        return item === view
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
