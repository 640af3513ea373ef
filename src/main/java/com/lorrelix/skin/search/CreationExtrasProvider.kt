/*
 * Supplies CreationExtras for a ViewModel lookup on demand, using the given producer when present
 * and otherwise the activity's default extras.
 */
package com.lorrelix.skin.search

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity): () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
