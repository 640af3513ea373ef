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

    // What the board reports as it is used; the keyboard service overrides the ones it acts on.

    /** The sticker-pack cell of an album grid was tapped. */
    default void onAddClick() {
    }

    /** The board opened a screen of the app (album manager, delete, maker). */
    default void onPanelAction() {
    }

    /** The board switched to another tab. */
    default void onBoardChanged() {
    }

    /** The emoji page's combine button was tapped (its state saved as IS_EMOJI_COMBINE_OPEN). */
    default void playSound() {
    }

    /** A board tab was tapped. */
    default void onTabClicked() {
    }

    /** The tab already shown was tapped again. */
    default void onTabReselected(View tab) {
    }
}
