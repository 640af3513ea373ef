/*
 * Provides two cursor helpers that share no state. One reads the stored cursor-timeout counter,
 * clears it and turns it into a bucket label. The other returns text from an executor, either
 * directly or through an IO-thread wait bounded by a timeout.
 */
package com.lorrelix.ime.cursor

import android.view.inputmethod.InputConnection
import com.lorrelix.baselibrary.utils.PrefsUtils
import io.reactivex.schedulers.Schedulers

object CursorTimeoutHelper {
    const val DELAY_SHORT_MS = 1000L
    const val DELAY_LONG_MS = 1800L

    const val BEFORE_DIRECTION = "before"
    const val AFTER_DIRECTION = "after"
    const val SELECT_DIRECTION = "select"

    @JvmStatic
    fun takeCursorTimeoutBucket(): String? {
        val total = PrefsUtils.getInt("CURSOR_TIMEOUT", 0)
        // The counter is zeroed on every call, so each accumulated total is reported at most once.
        PrefsUtils.putInt("CURSOR_TIMEOUT", 0)

        if (total == 0) return null
        return when {
            // A total of 15 falls in 10..19 and yields "10->20", while 7 yields "7" and 60 yields
            // "50+".
            total in 1..9 -> total.toString()
            total in 10..19 -> "10->20"
            total in 20..49 -> "20->50"
            else -> "50+"
        }
    }

    // Runs the executor on a background thread and waits up to timeoutMs for its result
    // unless the connection can be read directly.
    @JvmStatic
    fun fetchTextWithTimeout(
        fallback: String? = null,
        from: String,
        timeoutMs: Long,
        connection: InputConnection?,
        executor: () -> String
    ): String? {
        return if (InputStateChecker.getInstance().canReadDirectly(connection)) {
            executor()
        } else {
            val result = TextResultHolder()
            Schedulers.io().scheduleDirect { result.setResult(executor()) }
            result.awaitResult(fallback, timeoutMs, from)
        }
    }
}
