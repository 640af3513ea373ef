package com.lorrelix.util

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

/** Runs the block; when it throws and [again] is set, runs it once more. A second failure is logged. */
suspend fun retry(again: Boolean, block: suspend () -> Unit) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (!again) {
            Log.w("retry", e)
            return
        }
        try {
            block()
        } catch (e2: CancellationException) {
            throw e2
        } catch (e2: Exception) {
            Log.w("retry", e2)
        }
    }
}
