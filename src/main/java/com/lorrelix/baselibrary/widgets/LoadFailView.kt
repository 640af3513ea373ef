/*
 * Shows the load_data_fail layout inside this frame layout as its single child, and lets callers
 * change the text of its msg view from either a string resource or a plain string.
 */
package com.lorrelix.baselibrary.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.lorrelix.baselibrary.R

class LoadFailView : FrameLayout {

    /**
     * Bound once in each constructor from the inflated child; the non-null assertion throws at
     * construction if the layout has no TextView with id msg.
     */
    private val messageView: TextView

    constructor(context: Context) : super(context) {
        // Inflating with attachToRoot false and then calling addView keeps the child's own layout
        // params while still adding it under this view; all three constructors repeat these same
        // steps.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.load_data_fail, this, false)
        addView(view)
        messageView = view.findViewById<TextView>(R.id.msg)!!
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.load_data_fail, this, false)
        addView(view)
        messageView = view.findViewById<TextView>(R.id.msg)!!
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.load_data_fail, this, false)
        addView(view)
        messageView = view.findViewById<TextView>(R.id.msg)!!
    }

    fun setText(textId: Int) {
        messageView.setText(textId)
    }

    fun setText(msg: String) {
        messageView.text = msg
    }
}
