/*
 * Captures which keyboard rows changed when it is built and applies those changes to the keyboard
 * in one run.
 */
package rebuild;

import com.lorrelix.ime.LorrelixSoftKeyboard;

/** Rebuilds the number row and the cursor row after a keyboard setting changed. */
public class KeyboardRebuildTask implements Runnable {
    private final LorrelixSoftKeyboard keyboard;
    private final boolean numRowChanged;
    private final boolean cursorRowChanged;
    private final boolean cursorRowOpen;
    private final boolean redraw;

    public KeyboardRebuildTask(LorrelixSoftKeyboard keyboard, boolean numRowChanged, boolean cursorRowChanged,
                               boolean cursorRowOpen, boolean redraw) {
        this.keyboard = keyboard;
        this.numRowChanged = numRowChanged;
        this.cursorRowChanged = cursorRowChanged;
        this.cursorRowOpen = cursorRowOpen;
        this.redraw = redraw;
    }

    @Override
    public void run() {
        if (numRowChanged) {
            // For the number row, only removal happens in this task.
            keyboard.removeNumberRow();
        }
        if (cursorRowChanged) {
            keyboard.removeCursorRow();
            // Removing before adding means a re-add starts from no cursor row; when the row is
            // closed it simply stays removed.
            if (cursorRowOpen) {
                keyboard.addCursorRowView();
            }
        }
        if (redraw) {
            // Redraw comes after both row changes, so it draws the keyboard with the rows as they
            // now stand.
            keyboard.redrawKeyboard();
        }
    }
}
