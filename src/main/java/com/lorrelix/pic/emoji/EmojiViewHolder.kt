/*
 * Holds one emoji cell and looks up its moreColor image and its item text view once, at
 * construction.
 */
package com.lorrelix.pic.emoji

import android.view.View
import android.view.emojicon.EmojiconTextView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrelix.softkeyboard.sa.R

class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var moreColor: ImageView
    var item: EmojiconTextView

    init {
        // The !! makes a layout that lacks either id fail here rather than at first use.
        moreColor = itemView.findViewById(R.id.moreColor)!!
        item = itemView.findViewById(R.id.item)!!
    }
}
