/*
 * Tests the feedback history screen. Two feedback texts are written straight into the database
 * through FeedbackDbHelper, then the activity is built and shown. The tests poll the RecyclerView
 * adapter until it reports the expected row count. They then long-press a row to enter delete
 * mode, tap rows to pick them and press the delete button. Along the way they check the empty and
 * delete views, the delete button's enabled state and which text is left on screen.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feedback history: the saved feedback is listed; a long press starts delete mode; picked rows are deleted. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {

    /** The list is read and written on an IO thread: wait for the rows to reach the screen. */
    private static void waitForRows(RecyclerView list, int count) throws InterruptedException {
        // Polls at most 250 rounds of 20 ms each, about 5 seconds. Each round drains the main
        // looper so that results posted back from the worker thread reach the adapter. The loop
        // stops as soon as the count matches.
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final drain lets the layout for the last adapter change run before callers read child
        // views. If the 5-second budget ran out, the assert fails with the actual count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** Saves two feedbacks and opens the history once both rows show. */
    private static FeedListActivity openWithTwoFeedbacks() throws InterruptedException {
        FeedbackDbHelper helper = new FeedbackDbHelper(RuntimeEnvironment.getApplication());
        // The tests expect the first text inserted here to appear at position 0 and the second at
        // position 1.
        helper.insertUserFeedback(helper.getWritableDatabase(), "keys are too small");
        helper.insertUserFeedback(helper.getWritableDatabase(), "add a dark skin");

        // setup() drives the activity to resumed, and visible() attaches its window, so the
        // RecyclerView lays out real child views for getChildAt.
        FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().visible().get();
        waitForRows(activity.findViewById(R.id.feed_recyclerview), 2);
        return activity;
    }

    @Test
    public void feedbackIsListedAndPickedRowsAreDeleted() throws Exception {
        FeedListActivity activity = openWithTwoFeedbacks();
        RecyclerView list = activity.findViewById(R.id.feed_recyclerview);
        // Once rows exist, the empty-state text must be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
        TextView first = list.getChildAt(0).findViewById(R.id.question_text);
        assertEquals("keys are too small", first.getText().toString());

        first.performLongClick();
        // Drains the looper so any UI change posted by the long press lands before the delete
        // group is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_group).getVisibility());
        View deleteButton = activity.findViewById(R.id.delete_button);
        // In delete mode with nothing picked yet, the button starts disabled.
        assertFalse(deleteButton.isEnabled());

        ((TextView) list.getChildAt(0).findViewById(R.id.question_text)).performClick();
        // The tap on the first row in delete mode picked it, which enables the button.
        assertTrue(deleteButton.isEnabled());
        deleteButton.performClick();
        // The delete runs through the background path again, so the test waits for the count to
        // drop from 2 to 1.
        waitForRows(list, 1);
        // After a delete, delete mode ends and its controls hide.
        assertEquals(View.GONE, activity.findViewById(R.id.delete_group).getVisibility());
        assertEquals("add a dark skin",
                ((TextView) list.getChildAt(0).findViewById(R.id.question_text)).getText().toString());
    }

    @Test
    public void aTapBeforeDeleteModePicksNoRow() throws Exception {
        FeedListActivity activity = openWithTwoFeedbacks();
        RecyclerView list = activity.findViewById(R.id.feed_recyclerview);
        ((TextView) list.getChildAt(1).findViewById(R.id.question_text)).performClick();

        // The tap above on row 1 came before delete mode. If it had picked that row, the delete
        // below would remove both rows and waitForRows(list, 1) would fail.
        TextView first = list.getChildAt(0).findViewById(R.id.question_text);
        first.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) list.getChildAt(0).findViewById(R.id.question_text)).performClick();
        // Only the first row is picked at this point, so "add a dark skin" must remain.
        activity.findViewById(R.id.delete_button).performClick();
        waitForRows(list, 1);
        assertEquals("add a dark skin",
                ((TextView) list.getChildAt(0).findViewById(R.id.question_text)).getText().toString());
    }
}
