/*
 * Checks that a quick text saved through saveQuickInfo reaches the quickInfoLiveData list the
 * keyboard reads. The save runs on the database dispatcher and prepareQuickUtil sets up the list.
 * The test polls until Room's result is delivered.
 */
package com.lorrelix.data

import android.os.Looper
import com.lorrelix.api.model.QuickInfo
import com.lorrelix.puick.quick.prepareQuickUtil
import com.lorrelix.puick.quick.quickInfoLiveData
import com.lorrelix.quicktext.saveQuickInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickTextSaveTest {

    @Test
    fun aSavedQuickTextReachesTheKeyboardsQuickTextList() {
        // Blocks until the row is written, so the load below sees it.
        runBlocking(DbDispatchers.dispatcher()) {
            saveQuickInfo(null, QuickInfo(shortCut = "brb", content = "be right back"))
        }
        runBlocking { prepareQuickUtil() }

        // Room loads the list on its own thread and posts it to the main looper.
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 10 ms for up to 5 s, idling the main looper each time so the value Room
        // posts is delivered.
        while (quickInfoLiveData?.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // If the deadline passed with no value, the !! throws and fails the test.
        val list = quickInfoLiveData!!.value!!
        assertEquals(1, list.size)
        assertEquals("brb", list[0].shortCut)
        assertEquals("be right back", list[0].content)
    }
}
