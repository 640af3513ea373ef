/*
 * Builds one expression board on demand, attaches it as the last child of a caller-supplied
 * ViewGroup, and removes it again, keeping the cursor helper's "board showing" flag in step. Both
 * show paths create the board only while the field is null, routing toolbar, delete, emoji click,
 * emoji long-click and combo clicks to the listener given at that moment; later calls reuse the
 * board and keep that first wiring. showBoardWithGif opens a chosen page and optionally a named
 * GIF, while showBoardNoSave sets no-save status and opens the emoji tab. removeBoard and dismiss
 * detach the board, clear GIF-recent listeners and save recent emojis.
 */
package com.lorrelix.ime.pic;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.emojicon.EmojiconPage;
import android.view.emojicon.EmojiconRecentsManager;
import android.view.emojicon.bean.ComboInfo;
import android.view.emojicon.emoji.Emojicon;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.pic.ExpressionBoardFactory;
import com.lorrelix.pic.expression.ExpressionBoards;
import com.lorrelix.pic.expression.GifRecent;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.softkeyboard.KeyboardGuideManager;

/**
 * 表情面板的显示与移除控制
 */
public class ExpressionBoardController {

    /**
     * The single board shared by every method here; null means it was never built, or was removed
     * or released, and hasBoard and isShowing read it.
     */
    protected ExpressionBoards board;

    private static void onCancelClick(ExpressionEventListener listener, View v) {
        listener.onToolbarClick(v);
    }

    private static void onBackspaceClick(ExpressionEventListener listener, View v) {
        listener.onDeleteClick(v);
    }

    private static void onComboClick(ExpressionEventListener listener, ComboInfo data, int position) {
        listener.onComboClick(data, position);
    }

    /**
     * Only drops the reference: the view stays attached, and GIF listeners and recents are left
     * untouched, unlike removeBoard. The next show call builds a fresh board.
     */
    public void release() {
        board = null;
    }

    /**
     * The flag is cleared even when no board exists. A null parent still clears listeners, saves
     * recents and nulls the field, but leaves the view attached to whatever holds it.
     */
    public void removeBoard(ViewGroup parent) {
        if (board != null) {
            if (parent != null) {
                parent.removeView(board);
            }
            GifRecent.INSTANCE.clearListeners();
            board = null;
            EmojiconRecentsManager.getInstance(BaseApp.appContext).saveRecents();
        }
        InputCursorHelper.getInstance().setExpressionBoardShowing(false);
    }

    public boolean isShowing() {
        // hasBoard is checked first so isShowingBoard is never called on null.
        return hasBoard() && board.isShowingBoard();
    }

    public boolean hasBoard() {
        return board != null;
    }

    /**
     * A null listener or parent returns before anything changes, including the showing flag.
     */
    public void showBoardWithGif(final ExpressionEventListener listener, final ViewGroup parent, int height, int toWhichBoard, String gifName) {
        if (listener == null) {
            return;
        }
        if (parent == null) {
            return;
        }
        if (board == null) {
            // Creation and listener wiring happen once, so the lambdas below capture this call's
            // listener for the board's whole life.
            board = ExpressionBoardFactory.create(BaseApp.appContext, parent, height);
            board.setExpressInterface(listener);
            board.setOnEmojiconCancelClickedListener(view -> onCancelClick(listener, view));
            board.setOnEmojiconBackspaceClickedListener(view -> onBackspaceClick(listener, view));
            board.setOnEmojiconClickedListener(new EmojiconPage.EmojiconClickedListener() {
                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    listener.onEmojiconClicked(emojicon);
                }

                @Override
                public void onEmojiconLongClicked(Emojicon emojicon) {
                    listener.onOpenEmojiPanel(emojicon);
                }
            });
            board.setOnComboClick((data, position) -> onComboClick(listener, data, position));
            board.setVisibility(View.VISIBLE);
        }
        // An Android View may have only one parent, and addView throws if it is still attached
        // elsewhere, so the board is detached first.
        ViewParent viewParent = board.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(board);
        }
        // Index getChildCount() appends it after every existing child, so it draws above its
        // siblings.
        parent.addView(board, parent.getChildCount());
        board.setNotSaveStatus(false);
        board.selectPage(toWhichBoard);
        // TextUtils.isEmpty treats null and "" alike, so show(), which passes null, only selects
        // the page.
        if (!TextUtils.isEmpty(gifName)) {
            board.showGifByName(toWhichBoard, gifName);
        }
        InputCursorHelper.getInstance().setExpressionBoardShowing(true);
        KeyboardGuideManager.prepareExpressionBoards(BaseApp.appContext, board);
    }

    /**
     * Same creation and reattachment as showBoardWithGif, but marks the board no-save and opens
     * the emoji tab instead of a page or GIF.
     */
    public void showBoardNoSave(final ExpressionEventListener listener, final ViewGroup parent, int height) {
        if (listener == null) {
            return;
        }
        if (parent == null) {
            return;
        }
        if (board == null) {
            board = ExpressionBoardFactory.create(BaseApp.appContext, parent, height);
            board.setExpressInterface(listener);
            board.setOnEmojiconCancelClickedListener(view -> onCancelClickNoSave(listener, view));
            board.setOnEmojiconBackspaceClickedListener(view -> onBackspaceClickNoSave(listener, view));
            board.setOnEmojiconClickedListener(new EmojiconPage.EmojiconClickedListener() {
                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    listener.onEmojiconClicked(emojicon);
                }

                @Override
                public void onEmojiconLongClicked(Emojicon emojicon) {
                    listener.onOpenEmojiPanel(emojicon);
                }
            });
            board.setOnComboClick((data, position) -> onComboClickNoSave(listener, data, position));
            board.setVisibility(View.VISIBLE);
        }
        ViewParent viewParent = board.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(board);
        }
        parent.addView(board, parent.getChildCount());
        board.setNotSaveStatus(true);
        board.clickEmojiTab();
        KeyboardGuideManager.prepareExpressionBoards(BaseApp.appContext, board);
        InputCursorHelper.getInstance().setExpressionBoardShowing(true);
    }

    private static void onCancelClickNoSave(ExpressionEventListener listener, View v) {
        listener.onToolbarClick(v);
    }

    private static void onBackspaceClickNoSave(ExpressionEventListener listener, View v) {
        listener.onDeleteClick(v);
    }

    private static void onComboClickNoSave(ExpressionEventListener listener, ComboInfo data, int position) {
        listener.onComboClick(data, position);
    }

    /**
     * Does nothing while no board exists.
     */
    public void setBoardSelected(boolean selected) {
        if (board != null) {
            board.setEmojiSelected(selected);
        }
    }

    private boolean emojiCombineOpen;

    /** Shows the board on its emoji page. */
    public void show(ExpressionEventListener listener, ViewGroup parent, int height) {
        showBoardWithGif(listener, parent, height, 0, null);
    }

    /** Shows the board on the given page (the emoji page for -1), opening the named album. */
    public void showWithSelection(ExpressionEventListener listener, ViewGroup parent, int height, int page, String name) {
        // Negative pages fall back to 0, e.g. page -1 opens page 0, page 3 opens page 3.
        showBoardWithGif(listener, parent, height, page >= 0 ? page : 0, name);
    }

    /** The emoji combine bar is open above the board. */
    public void setEmojiCombineOpen(boolean open) {
        emojiCombineOpen = open;
    }

    /** Removes the board from wherever it is shown. */
    public void dismiss() {
        // Passes the board's current parent; with no board this becomes removeBoard(null), which
        // only clears the showing flag.
        removeBoard(board == null ? null : (ViewGroup) board.getParent());
    }
}
