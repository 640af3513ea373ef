package com.lorrelix.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** One thread at a time for database work, so reads and writes of a table do not interleave. */
object DbDispatchers {
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)

    fun dispatcher(): CoroutineDispatcher = dispatcher
}
