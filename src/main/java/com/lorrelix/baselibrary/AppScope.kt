package com.lorrelix.baselibrary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app-wide coroutine scope: work that outlives a screen; one failed job does not cancel the others. */
object AppScope : CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.Main

    val scope: CoroutineScope
        get() = this
}
