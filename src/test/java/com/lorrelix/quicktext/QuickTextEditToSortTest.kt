/*
 * Two Robolectric tests of the quick-text editor and sort screens, each screen built from the
 * intent the previous one started. One opens the editor from the sort screen's delete_group button
 * and checks that a shortcut with a digit shows the warning and disables saving. The other saves
 * an entry and polls the sort list until it appears, since the database answers on another thread.
 */
package com.lorrelix.quicktext

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrelix.ProgramStart
import com.lorrelix.softkeyboard.sa.R
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

// The database and the quick-text list are process-wide; the native sandbox keeps this row out of
// the default sandbox, where QuickTextSaveTest expects an empty table.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class QuickTextEditToSortTest {

    /**
     * Polls for up to five seconds of wall time, sleeping 10 ms and running main-looper tasks each
     * round; it returns quietly on timeout, so each caller asserts afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        // The database works on its own thread and posts back to the main looper.
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aShortcutWithADigitIsRefusedAsTheWarningSays() {
        val intent = Intent(RuntimeEnvironment.getApplication(), QuickTextSortActivity::class.java)
        val sort = Robolectric.buildActivity(QuickTextSortActivity::class.java, intent).setup().get()
        // The click starts the editor; its intent is taken from the sort activity's shadow and
        // used to build the editor.
        sort.findViewById<View>(R.id.delete_group)!!.performClick()
        val editor = Robolectric.buildActivity(QuickTextEditActivity::class.java, shadowOf(sort).nextStartedActivity).setup().visible().get()
        editor.findViewById<EditText>(R.id.content_edit)!!.setText("on my way")
        editor.findViewById<EditText>(R.id.quick_edit_short_edit)!!.setText("omw2")
        val warning = editor.findViewById<TextView>(R.id.short_cut_verify_text)!!
        assertEquals(View.VISIBLE, warning.visibility)
        // The warning's text is the failure message, so a mismatch shows what was displayed.
        assertTrue(warning.text.toString(), warning.text.contains("no digits"))
        assertFalse(editor.findViewById<TextView>(R.id.save_button)!!.isEnabled)
        // Runs posted work for one second so the saved screenshot shows the settled warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ProgramStart.save(editor.window.decorView.rootView, "quick_text_shortcut_digit")
    }

    @Test
    fun aQuickTextSavedInTheEditorShowsInTheSortList() {
        val intent = Intent(RuntimeEnvironment.getApplication(), QuickTextEditActivity::class.java)
        val editor = Robolectric.buildActivity(QuickTextEditActivity::class.java, intent).setup().get()
        editor.findViewById<EditText>(R.id.content_edit)!!.setText("on my way")
        editor.findViewById<EditText>(R.id.quick_edit_short_edit)!!.setText("omw")
        editor.findViewById<TextView>(R.id.save_button)!!.performClick()

        // After saving, the editor opens the sort screen.
        var next: Intent? = null
        // nextStartedActivity is consumed when read, so the lambda keeps the first non-null intent
        // in next.
        waitFor { next = shadowOf(editor).nextStartedActivity; next != null }
        assertEquals(QuickTextSortActivity::class.java.name, next!!.component!!.className)

        val sort = Robolectric.buildActivity(QuickTextSortActivity::class.java, next).setup().get()
        val list = sort.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Measures with 0 specs, the unspecified mode, then lays out at 1080 by 1920 so the
        // RecyclerView binds rows; only rows attached after that layout are read.
        val texts = {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).map { list.getChildAt(it)!!.findViewById<TextView>(R.id.name)!!.text.toString() }
        }
        waitFor { "on my way" in texts() }
        // Rechecks after the wait, printing the texts found if the entry never showed.
        assertTrue(texts().toString(), "on my way" in texts())
    }
}
