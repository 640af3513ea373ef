package com.lorrelix.pic;

import android.view.View;
import android.view.emojicon.bean.ComboInfo;
import android.view.emojicon.emoji.Emojicon;

import com.lorrelix.pic.model.Gif;

/** What the expression board (emoji, faces, gifs) asks of the keyboard. */
public interface ExpressionEventListener {
    void onEmojiconClicked(Emojicon emojicon);

    /** A long press on an emoji: offer it repeated. */
    void onOpenEmojiPanel(Emojicon emojicon);

    void onComboClick(ComboInfo comboInfo, int position);

    /** The board's backspace. */
    void onDeleteClick(View v);

    /** The board's close button. */
    void onToolbarClick(View v);

    void onGifClick(Gif gif);

    /** A text face was picked. */
    void onExpressionSelected(String face);
}
